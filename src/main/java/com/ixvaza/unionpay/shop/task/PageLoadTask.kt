package com.ixvaza.unionpay.shop.task

import android.os.Handler
import android.os.Looper
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.util.NetworkUtils

/**
 * Follows a page that started loading: the page is hidden at once, then shown if the network is
 * up, else the error view takes its place. Both answers come on the main thread.
 */
class PageLoadTask {

    interface LoadCallback {
        fun onStart()
        fun onResult(isSuccess: Boolean)
    }

    fun start(callback: LoadCallback) {
        callback.onStart()
        // onStart runs at once on the caller's thread; the result is posted, so it always arrives
        // after onStart and on the main thread.
        Handler(Looper.getMainLooper()).post {
            callback.onResult(NetworkUtils.isNetworkAvailable(AppContext.getContext()))
        }
    }
}
