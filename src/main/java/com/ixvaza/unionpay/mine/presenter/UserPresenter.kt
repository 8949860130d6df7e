package com.ixvaza.unionpay.mine.presenter

import android.app.Activity
import android.os.CountDownTimer
import android.widget.Toast
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.kernel.network.ResultCallback
import com.ixvaza.unionpay.mine.repository.bean.request.FindIdForgetPwdRequest
import com.ixvaza.unionpay.mine.ui.activity.FindIdForgetPwdActivity
import com.ixvaza.unionpay.mine.ui.activity.RegisterActivity
import com.ixvaza.unionpay.mine.view.UserView2
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.lang.ref.WeakReference

// TEMPORARY copy for W3 (owner: W8): only the calls of RegisterActivity and FindIdForgetPwdActivity.
class UserPresenter : BasePresenter<Any> {

    private val activity: Activity
    private var userView2: UserView2? = null

    constructor(activity: RegisterActivity, weakReference: WeakReference<UserView2>) {
        this.activity = activity
        this.userView2 = weakReference.get()
    }

    constructor(activity: FindIdForgetPwdActivity) {
        this.activity = activity
    }

    fun sendVerifyCode(phone: String?, type: Int) {
        post("/user/sendSms.do", mapOf("linkPhone" to phone, "type" to type)) {
            ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_send_sms_success), Toast.LENGTH_LONG).show()
            object : CountDownTimer(120000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    userView2?.showCountdown(millisUntilFinished / 1000)
                }

                override fun onFinish() {
                    userView2?.onCountdownFinish()
                }
            }.start()
        }
    }

    fun register(phone: String, pwd: String, smsCode: String) {
        post("/user/register.do", mapOf("linkPhone" to phone, "pwd" to pwd, "smsCode" to smsCode)) {
            userView2?.onRegisterSuccess()
        }
    }

    fun resetPassword(phone: String?, pwd: String?, smsCode: String?, callback: ResultCallback<Any>) {
        post("/user/resetPwdBySms.do", mapOf("linkPhone" to phone, "pwd" to pwd, "smsCode" to smsCode)) {
            callback.onResult(it)
        }
    }

    fun resetPassword(phone: String?, idNo: String?, cardNo: String?, pwd: String?, callback: ResultCallback<Any>) {
        val request = FindIdForgetPwdRequest()
        request.linkPhone = phone
        request.legalCerno = idNo
        request.screenNum = cardNo
        request.pwd = pwd
        post("/user/resetPwdByCard.do", request) { callback.onResult(it) }
    }

    private fun post(path: String, body: Any, onSuccess: (BaseResult) -> Unit) {
        ApiClient.postJson(path, body, BaseResult::class.java).subscribe({ onSuccess(it) }, {
            val message = if (it is ResponseException) it.baseResult.msg
            else activity.getString(R.string.text_please_request_failure)
            ToastUtils.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG).show()
        })
    }
}
