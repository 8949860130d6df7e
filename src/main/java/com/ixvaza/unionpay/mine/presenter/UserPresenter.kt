/*
 * Runs the merchant account requests for several screens and hands each reply to the view its
 * constructor stored as a weak reference; a view the constructor did not set is skipped by the ?.
 * chain. Every request goes through call, which can show a loading dialog, keeps the subscription
 * in one CompositeSubscription, and shows a toast on failure. sendVerifyCode also starts a
 * countdown, and the member-screen constructor subscribes to an RxBus event. release has to be
 * called when the screen goes away, to cancel the timer, drop pending replies and unregister that
 * event.
 */
package com.ixvaza.unionpay.mine.presenter

import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.bean.response.CommonDetailedResult
import com.ixvaza.unionpay.common.view.DetailedResultView
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.component.util.RxBus
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.kernel.network.ResultCallback
import com.ixvaza.unionpay.mine.repository.bean.request.BusinessInfoRequest
import com.ixvaza.unionpay.mine.repository.bean.request.FindIdForgetPwdRequest
import com.ixvaza.unionpay.mine.repository.bean.response.CardListResult
import com.ixvaza.unionpay.mine.repository.bean.response.LoginResult
import com.ixvaza.unionpay.mine.repository.bean.response.MemberResult
import com.ixvaza.unionpay.mine.ui.activity.CardListActivity
import com.ixvaza.unionpay.mine.ui.activity.OpeningMemberActivity
import com.ixvaza.unionpay.mine.ui.activity.RegisterActivity
import com.ixvaza.unionpay.mine.view.CardListView
import com.ixvaza.unionpay.mine.view.OpenMemberView
import com.ixvaza.unionpay.mine.view.UserView
import com.ixvaza.unionpay.mine.view.UserView2
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import com.ixvaza.unionpay.uikit.widget.dialog.LoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription
import java.lang.ref.WeakReference

/**
 * The merchant's own data: user info, member info, cards, rates, business info, and the SMS code,
 * registration and password reset of the account screens. Each constructor fills only the view
 * its screen passes in.
 */
class UserPresenter : BasePresenter<Any> {

    /**
     * Host used for loading dialogs and strings; when it is null, no loading dialog is shown.
     */
    private val activity: FragmentActivity?
    private var userView: WeakReference<UserView>? = null
    private var registerView: WeakReference<UserView2>? = null
    private var cardListView: WeakReference<CardListView>? = null
    private var memberView: WeakReference<OpenMemberView>? = null
    private var detailedView: WeakReference<DetailedResultView>? = null
    /**
     * Holds every request's subscription so that release can cancel the ones still pending.
     */
    private val subscriptions = CompositeSubscription()
    private var timer: CountDownTimer? = null
    /**
     * Set only by the OpeningMemberActivity constructor; release unregisters it from RxBus.
     */
    private var memberOpenedSource: io.reactivex.Observable<Boolean>? = null

    constructor(activity: FragmentActivity) {
        this.activity = activity
    }

    constructor(fragment: Fragment, view: WeakReference<UserView>) {
        // Takes the host from the fragment, which gives null if the fragment is not attached yet.
        this.activity = fragment.activity
        userView = view
    }

    /** Business info, rate info and my rates. */
    constructor(activity: FragmentActivity, view: WeakReference<DetailedResultView>) : this(activity) {
        detailedView = view
    }

    constructor(activity: CardListActivity, view: WeakReference<CardListView>) : this(activity) {
        cardListView = view
    }

    constructor(activity: OpeningMemberActivity, view: WeakReference<OpenMemberView>) : this(activity) {
        memberView = view
        // A membership paid by card on the swipe screens reloads this screen.
        memberOpenedSource = RxBus.getInstance().observe("opening_member_success", Boolean::class.java)
        // Any event value triggers a reload with flag true, and the empty error handler swallows
        // bus errors.
        memberOpenedSource?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ queryMemberInfo(true) }, {})
    }

    constructor(activity: RegisterActivity, view: WeakReference<UserView2>) : this(activity) {
        registerView = view
    }

    /** The merchant's account as on the server now, with its takings. */
    fun refreshUserInfo() {
        // Runs without a loading dialog, so the refresh happens silently.
        call(ApiClient.requestJson("/user/getUserInfo.do", LoginResult::class.java), false) {
            userView?.get()?.showUserInfo(it)
        }
    }

    fun getBusinessInfo(merNo: String?) {
        call(ApiClient.postJson("/user/getBusinessInfo.do", BusinessInfoRequest(merNo), CommonDetailedResult::class.java)) {
            detailedView?.get()?.showResult(it)
        }
    }

    fun getRateInfo() {
        call(ApiClient.requestJson("/user/getRateInfo.do", CommonDetailedResult::class.java)) {
            detailedView?.get()?.showResult(it)
        }
    }

    fun loadMyRate() {
        call(ApiClient.requestJson("/user/getMyRate.do", CommonDetailedResult::class.java)) {
            detailedView?.get()?.showResult(it)
        }
    }

    /** type: 1 my cards, 2 auth history, 3 lottery payout card. */
    fun getCardList(type: Int) {
        // The always block ends the pull-to-refresh on both success and failure, before the
        // success handler or the toast runs.
        call(ApiClient.postJson("/user/getCardList.do", mapOf("type" to type), CardListResult::class.java), false, {
            cardListView?.get()?.finishRefresh()
        }) {
            // If the screen is gone, nothing more is done.
            val view = cardListView?.get() ?: return@call
            view.showCard(it?.adData)
            val list = it?.getDataList
            // A null or empty list first calls onNoData, then still shows an empty list so that
            // the previous rows are cleared.
            if (list == null || list.isEmpty()) view.onNoData()
            view.showCardList(list?.toMutableList() ?: mutableListOf())
        }
    }

    /** flag: also offer the plans on sale. */
    fun queryMemberInfo(flag: Boolean) {
        // The body is {"flag": flag}, and the reply goes to the member screen.
        call(ApiClient.postJson("/member/queryMemberInfo.do", mapOf("flag" to flag), MemberResult::class.java)) {
            memberView?.get()?.onMemberResult(it)
        }
    }

    /** type: 1 register, 2 reset password. A sent code starts the 2-minute resend countdown. */
    fun sendVerifyCode(phone: String?, type: Int) {
        call(ApiClient.postJson("/user/sendSms.do", mapOf("linkPhone" to phone, "type" to type), BaseResult::class.java)) {
            toast(activity?.getString(R.string.text_send_sms_success))
            // A running countdown is cancelled before the new one starts, so a resend restarts the
            // 120-second count instead of running two timers.
            timer?.cancel()
            timer = object : CountDownTimer(120000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Shows whole seconds left by integer division; for example, 119999 ms shows
                    // 119.
                    registerView?.get()?.showCountdown(millisUntilFinished / 1000)
                }

                override fun onFinish() {
                    registerView?.get()?.onCountdownFinish()
                }
            }.start()
        }
    }

    fun register(phone: String, pwd: String, smsCode: String) {
        val body = mapOf("linkPhone" to phone, "pwd" to pwd, "smsCode" to smsCode)
        call(ApiClient.postJson("/user/register.do", body, BaseResult::class.java)) {
            registerView?.get()?.onRegisterSuccess()
        }
    }

    /** Resets the password with the SMS code sent to the phone. */
    fun resetPassword(phone: String?, pwd: String?, smsCode: String?, callback: ResultCallback<Any>) {
        val body = mapOf("linkPhone" to phone, "pwd" to pwd, "smsCode" to smsCode)
        // The callback receives the parsed reply, which may be null.
        call(ApiClient.postJson("/user/resetPwdBySms.do", body, BaseResult::class.java)) { callback.onResult(it) }
    }

    /** Resets the password with the legal person's ID number and the settlement card number. */
    fun resetPassword(phone: String?, idNo: String?, cardNo: String?, pwd: String?, callback: ResultCallback<Any>) {
        val request = FindIdForgetPwdRequest()
        request.linkPhone = phone
        request.legalCerno = idNo
        request.screenNum = cardNo
        request.pwd = pwd
        // Unlike the SMS reset, this body comes from a request bean holding the phone, legal ID
        // number, settlement card number and new password.
        call(ApiClient.postJson("/user/resetPwdByCard.do", request, BaseResult::class.java)) { callback.onResult(it) }
    }

    /** Stops the countdown and drops the replies still on their way. */
    fun release() {
        timer?.cancel()
        // clear() unsubscribes the pending requests but leaves the composite usable, so the
        // presenter can still make calls afterwards.
        subscriptions.clear()
        memberOpenedSource?.let { RxBus.getInstance().unregister("opening_member_success", it) }
    }

    /**
     * Shared request runner. When loading is true, a dialog is shown on the host; the always block
     * runs on both outcomes, before the success handler or the toast; and each subscription is
     * kept for release.
     */
    private fun <T> call(request: Observable<T>, loading: Boolean = true, always: () -> Unit = {}, success: (T?) -> Unit) {
        val host = activity
        if (loading && host != null) LoadingDialog.show(host)
        val subscription: Subscription = request.subscribe({
            if (loading) LoadingDialog.dismiss(host)
            always()
            success(it)
        }, {
            if (loading) LoadingDialog.dismiss(host)
            always()
            // For a ResponseException, the server's message is shown; any other error shows the
            // generic failure string, which needs a host.
            toast(if (it is ResponseException) it.baseResult.msg else host?.getString(R.string.text_please_request_failure))
        })
        subscriptions.add(subscription)
    }

    private fun toast(text: String?) {
        // Null text, such as when there is no host for getString, shows nothing.
        if (text != null) ToastUtils.showToast(AppContext.getContext(), text)
    }
}
