/*
 * Logs in by posting the phone and password, with a loading dialog shown while the request runs.
 * Success passes the parsed LoginResult to the activity as LoginView; failure only shows a long
 * toast.
 */
package com.ixvaza.unionpay.mine.presenter

import android.widget.Toast
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.mine.repository.bean.response.LoginResult
import com.ixvaza.unionpay.mine.ui.activity.LoginActivity
import com.ixvaza.unionpay.mine.view.LoginView
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import com.ixvaza.unionpay.uikit.widget.dialog.LoadingDialog

/**
 * Logs the merchant in. A refused login shows the server's message; the view only hears of success.
 */
class LoginPresenter(private val activity: LoginActivity) : BasePresenter<Any>() {

    /**
     * The activity serves as the view, which requires LoginActivity to implement LoginView.
     */
    private val loginView: LoginView = activity

    fun login(phone: String, password: String) {
        LoadingDialog.show(activity)
        // The body is {"linkPhone": phone, "pwd": password}.
        ApiClient.postJson("/user/login.do", mapOf("linkPhone" to phone, "pwd" to password), LoginResult::class.java)
                .subscribe({
                    LoadingDialog.dismiss(activity)
                    loginView.onLoginSuccess(it)
                }, {
                    LoadingDialog.dismiss(activity)
                    // Only a refusal carries the server's message.
                    val message = if (it is ResponseException) it.baseResult.msg
                    else activity.getString(R.string.text_please_request_failure)
                    // The toast uses the application context, not the activity.
                    ToastUtils.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG).show()
                })
    }
}
