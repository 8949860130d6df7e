package com.ixvaza.unionpay.main.presenter

import android.app.Activity
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.component.util.RxBus
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.main.repository.bean.request.CodePayRequest
import com.ixvaza.unionpay.main.repository.bean.response.CodePayResult
import com.ixvaza.unionpay.main.ui.fragment.CodeCollectionFragment
import com.ixvaza.unionpay.main.view.SwipeView
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import com.ixvaza.unionpay.uikit.widget.dialog.LoadingDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference

// TEMPORARY (W57): the QR part of W4's SwipePresenter, with the model and repository calls inlined.
class SwipePresenter(fragment: CodeCollectionFragment, weakReference: WeakReference<SwipeView>) : BasePresenter<Any>() {
    private val activity: Activity? = fragment.activity
    private val codePayView: SwipeView? = weakReference.get()
    private val qrPaySuccessSource: Observable<String>? = RxBus.getInstance().observe("qr_pay_successs", String::class.java)

    init {
        qrPaySuccessSource?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer { codePayView?.onCodePayResult(true, it, "") }, Consumer { })
    }

    private fun codePay(request: CodePayRequest) = ApiClient.postJson("/swipe/codePay.do", request, CodePayResult::class.java)

    fun requestCodePay(amount: String?, extra: String?, bttype: String) {
        LoadingDialog.show(activity)
        codePay(CodePayRequest(amount, extra, "", bttype, 1)).subscribe({
            LoadingDialog.dismiss(activity)
            if (!ValidateUtils.isEmpty2(it.payUrl)) codePayView?.showPayUrl(it.payUrl!!) else codePayView?.closeCodePay()
        }, {
            LoadingDialog.dismiss(activity)
            codePayView?.closeCodePay()
            ToastUtils.showToast(AppContext.getContext(), if (it is ResponseException) it.baseResult.msg
                    else activity?.getString(R.string.text_please_request_failure))
        })
    }

    fun requestCodePayWithExtra(outTradeNo: String?, amount: String?, title: String?, bttype: String) {
        LoadingDialog.show(activity)
        codePay(CodePayRequest(outTradeNo, title, amount, bttype, 3)).subscribe({
            LoadingDialog.dismiss(activity)
        }, {
            LoadingDialog.dismiss(activity)
            codePayView?.onCodePayResult(false, outTradeNo, if (it is ResponseException) it.baseResult.msg
                    else activity?.getString(R.string.text_please_request_failure))
        })
    }

    fun cacheObservables() {
        qrPaySuccessSource?.let { RxBus.getInstance().unregister("qr_pay_successs", it) }
    }

    fun cancelCodePay(bttype: String) {
        codePayView?.closeCodePay()
    }
}
