/*
 * Drives the splash screen. The constructor keeps the SplashView and runs
 * AppInitializer.DeviceDetectNavigator.initialize() as soon as the presenter is created.
 * loadBasicsInfo then fetches a BasicsInfoResponse through ApiClient and reports it to the view.
 */
package com.ixvaza.unionpay.main.presenter

import android.app.Activity

import com.ixvaza.unionpay.common.helper.AppInitializer
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.main.view.SplashView
import com.ixvaza.unionpay.main.repository.bean.response.BasicsInfoResponse
import com.ixvaza.unionpay.main.ui.activity.SplashActivity

import java.lang.ref.WeakReference

class SplashPresenter : BasePresenter<Any> {

    private var splashView: SplashView? = null
    private val activity: Activity

    constructor(activity: SplashActivity, weakReference: WeakReference<SplashView>) {
        this.activity = activity
        this.splashView = weakReference.get()
        AppInitializer.DeviceDetectNavigator.initialize()
    }

    fun loadBasicsInfo() {
        // Both outcomes call onBasicsInfoLoaded, and an error passes null, so the view gets one
        // callback either way and must handle a null response.
        ApiClient.requestJson<BasicsInfoResponse>("/basics/getBasicsInfo.do", BasicsInfoResponse::class.java)
                ?.subscribe(
                        {
                            this.splashView?.onBasicsInfoLoaded(it)
                        },
                        {
                            this.splashView?.onBasicsInfoLoaded(null)
                        }
                )
    }


}
