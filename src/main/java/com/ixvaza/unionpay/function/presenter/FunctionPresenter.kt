/*
 * Presenter that turns the server calls of the function screens into view updates and error
 * toasts. Only the view field set by the constructor used is non-null, so a call meant for another
 * view still sends its request but does nothing with the reply. Every request is subscribed with
 * an error handler that goes to showError. showError toasts the server's msg for a
 * ResponseException and a generic string otherwise. The activity is held only as the context for
 * those toasts.
 */
package com.ixvaza.unionpay.function.presenter

import android.app.Activity
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.function.contract.FunctionMenuView
import com.ixvaza.unionpay.function.contract.FunctionView
import com.ixvaza.unionpay.function.contract.FunctionView2
import com.ixvaza.unionpay.function.repository.FunctionRepository
import com.ixvaza.unionpay.function.repository.bean.PhoneRechargeNumEntity
import com.ixvaza.unionpay.function.repository.bean.request.ApplyAgentRequest
import com.ixvaza.unionpay.function.repository.bean.request.ApplyDeviceRequest
import com.ixvaza.unionpay.function.repository.remote.RemoteFunctionRepository
import com.ixvaza.unionpay.function.ui.activity.PhoneRechargeActivity
import com.ixvaza.unionpay.function.ui.fragment.FunctionFragment
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.lang.ref.WeakReference

/**
 * Serves the application screens (FunctionView), the phone recharge screen (FunctionView2) and the
 * function tab (FunctionMenuView); each constructor fills only its own view.
 */
class FunctionPresenter : BasePresenter<Any> {

    /**
     * Always the remote implementation, though loadData bypasses it and calls ApiClient directly.
     */
    private val repository: FunctionRepository = RemoteFunctionRepository()
    private var activity: Activity? = null
    private var functionView: FunctionView? = null
    private var functionView2: FunctionView2? = null
    private var functionMenuView: FunctionMenuView? = null

    /**
     * 申请代理 / 申请机具
     */
    constructor(activity: Activity, weakReference: WeakReference<FunctionView>) {
        this.activity = activity
        // The view is taken out of the reference once, here, and held from then on.
        this.functionView = weakReference.get()
    }

    /**
     * 话费充值
     */
    constructor(activity: PhoneRechargeActivity, weakReference: WeakReference<FunctionView2>) {
        this.activity = activity
        this.functionView2 = weakReference.get()
    }

    /**
     * 功能
     */
    constructor(fragment: FunctionFragment, weakReference: WeakReference<FunctionMenuView>) {
        // fragment.activity is null while the fragment is not attached, and then showError has no
        // context and shows nothing.
        this.activity = fragment.activity
        this.functionMenuView = weakReference.get()
    }

    /**
     * The banners and the menu, whose menu is stored for the next start, and the merchant's points.
     */
    fun loadFunctionInfo() {
        // The two requests run independently, so the banners and menu and the points may arrive in
        // either order. One failing does not stop the other.
        repository.getBannerInfo().subscribe({
            // The raw functionList, possibly null, is stored before the view is updated.
            // FunctionFragment shows this stored menu when its views are next set up.
            SettingPreference.setFunctionDate(it.functionList)
            functionMenuView?.showBanners(it.bannerList ?: emptyList())
            functionMenuView?.showMenu(it.functionList ?: emptyList())
        }, { showError(it) })
        repository.getIntegral().subscribe({ functionMenuView?.showIntegral(it.integral) }, { showError(it) })
    }

    /**
     * locationName may be null, and the request carries all four values as given.
     */
    fun applyAgent(name: String, contactUs: String, locationName: String?, experience: String) {
        repository.applyAgent(ApplyAgentRequest(name, contactUs, locationName, experience))
                .subscribe({ functionView?.onApplySuccess() }, { showError(it) })
    }

    fun applyDevice(name: String, contactUs: String, locationName: String?, expectRate: String) {
        repository.applyDevice(ApplyDeviceRequest(name, contactUs, locationName, expectRate))
                .subscribe({ functionView?.onApplySuccess() }, { showError(it) })
    }

    /**
     * 充值金额: the amounts come from the server.
     */
    fun loadData() {
        // ApiClient parses the reply's data as an array of amounts, which is handed on as a list.
        ApiClient.requestJson("/recharge/getRechargeNums.do", Array<PhoneRechargeNumEntity>::class.java)
                .subscribe({ functionView2?.showNumbers(it.toList()) }, { showError(it) })
    }

    private fun showError(error: Throwable) {
        // Without a context the error is dropped silently.
        val context = activity ?: return
        if (error is ResponseException) {
            ToastUtils.showToast(context, error.baseResult.msg)
        } else {
            ToastUtils.showToast(context, R.string.text_please_request_failure)
        }
    }
}
