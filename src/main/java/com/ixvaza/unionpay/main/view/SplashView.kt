package com.ixvaza.unionpay.main.view

import com.ixvaza.unionpay.main.repository.bean.response.BasicsInfoResponse

/**
 * Success and failure share one callback, so implementers must branch on null.
 */
interface SplashView {
    /** Null when the basics info could not be loaded. */
    fun onBasicsInfoLoaded(response: BasicsInfoResponse?)
}
