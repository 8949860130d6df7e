/*
 * Collects a bank card number, the phone number reserved with the bank and an SMS code, then hands
 * them to AuthPresenter to bind the card. The card number can be typed in, or filled in by
 * BankManager's camera recognition through recognizeCallback. initPresenters builds the presenter
 * with a weak reference to this activity as its AuthSubmitListener. Through that interface the
 * send-code button is locked during a countdown and restored afterwards, and onVerifySuccess
 * updates the cached User and closes the screen.
 */
package com.ixvaza.unionpay.mine.ui.activity.auth

import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.content.ContextCompat
import android.view.View

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.kernel.data.storage.bean.User
import com.ixvaza.unionpay.main.ui.activity.UrlActivity
import com.ixvaza.unionpay.mine.view.AuthSubmitListener
import com.ixvaza.unionpay.mine.presenter.AuthPresenter
import com.ixvaza.unionpay.uikit.widget.ToastUtils

import dalravex.bankcard.BankManager
import dalravex.bankcard.DataCallBack
import dalravex.bankcard.EXBankCardInfo

import kotlinx.android.synthetic.main.activity_auth_lifting.*

import java.lang.ref.WeakReference

class AuthLiftingActivity : BaseActivity(), AuthSubmitListener {

    /**
     * Assigned in initPresenters; every other use goes through ?., so a call made before then does
     * nothing.
     */
    var presenter: AuthPresenter? = null

    /**
     * Only a successful recognition changes the form, and only when the recognized number is
     * non-empty; it then replaces the card field's text. Denial, cancellation and failure leave
     * the form as it was.
     */
    val recognizeCallback = object : DataCallBack{
        override fun onCameraDenied() {

        }
        override fun onRecCanceled(code: Int) {

        }
        override fun onRecFailed(code: Int, bitmap: Bitmap?) {

        }
        override fun onRecSuccess(code: Int, info: EXBankCardInfo?) {
            val account = info?.strNumbers
            if (!ValidateUtils.isEmpty2(account)){
                id_activity_auth_credit_card?.setText(account)
            }
        }
    }

    /**
     * The when stops at the first empty field in the order card, phone, code, so one tap shows at
     * most one prompt. For example, with a card typed but no phone, only the reserved-phone prompt
     * appears and nothing reaches the presenter.
     */
    private fun validateAndSubmit(){
        val creditCard = id_activity_auth_credit_card?.text.toString()
        val reservedPhone = id_activity_auth_reserved_phone?.text.toString()
        val smsCode = id_activity_auth_card_code?.text.toString()
        // validate the bank data
        when {
            ValidateUtils.isEmpty2(creditCard) -> ToastUtils.showToast(AppContext.getContext(),
                    resources.getString(R.string.text_please_input_credit_card))
            ValidateUtils.isEmpty2(reservedPhone) -> ToastUtils.showToast(AppContext.getContext(),
                    resources.getString(R.string.text_please_input_reserved_phone))
            ValidateUtils.isEmpty2(smsCode) -> ToastUtils.showToast(AppContext.getContext(),
                    resources.getString(R.string.text_please_input_sms_code))
            else -> presenter?.bindSettlementCard("", "", creditCard, reservedPhone, smsCode)
        }
    }

    /**
     * Disables the send-code button and shows the remaining count on it, so another code cannot be
     * requested until onCountdownFinish re-enables it.
     */
    override fun onCountdownTick(countdown: Long) {
        id_activity_auth_card_send_verify_code?.setTextColor(ContextCompat.getColor(this,
                R.color.color_999999))
        id_activity_auth_card_send_verify_code?.text = getString(R.string.text_get_verify_code_count,
                "$countdown")
        id_activity_auth_card_send_verify_code?.isEnabled = false
        id_activity_auth_card_send_verify_code?.isClickable = false
    }

    override fun getLayoutId(): Int = R.layout.activity_auth_lifting

    /**
     * Sets up the shared BankManager instance before any scan: no custom view, no logo or photo,
     * auto flash and portrait-only recognition.
     */
    override fun initViews() {
        setCenterTitleText(R.string.text_auth_lifting)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        setRightButtonText(R.string.text_explain)
        BankManager.getInstance().setView(null)
        BankManager.getInstance().showLogo(false)
        BankManager.getInstance().setShowPhoto(false)
        BankManager.getInstance().setAutoFlash(true)
        BankManager.getInstance().setRecoSupportOrientation(BankManager.supportOrientations.onlyPortrait)
    }

    override fun initListeners() {
        // navigate to the browser
        setRightButtonListener(View.OnClickListener {
            // The explanation page opens only when this setting holds a non-empty URL; otherwise
            // the tap does nothing.
            val url = SettingPreference.get("senior", "").toString()
            if (!ValidateUtils.isEmpty2(url)){
                val intent = Intent(this, UrlActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("titleName", resources.getString(R.string.text_explain))
                startActivity(intent)
            }
        })
        id_activity_auth_card_scan_code?.setOnClickListener(object : DebouncedClickListener(){
            override fun onSingleClick(v: View?) {
                // evoke the camera to recognize the credit card number
                if (checkCameraPermission()){
                    // verified permissions
                    BankManager.getInstance().recognize(recognizeCallback, this@AuthLiftingActivity)
                }
            }
        })
        id_activity_auth_credit_card_button?.setOnClickListener(object : DebouncedClickListener(){
            override fun onSingleClick(v: View?) {
                validateAndSubmit()
            }
        })
        id_activity_auth_card_send_verify_code?.setOnClickListener(object : DebouncedClickListener(){
            override fun onSingleClick(v: View?) {
                val reservedPhone = id_activity_auth_reserved_phone?.text.toString()
                // An empty phone shows the prompt and returns before the presenter is asked to
                // send a code.
                if (ValidateUtils.isEmpty2(reservedPhone)){
                    ToastUtils.showToast(AppContext.getContext(),
                            resources.getString(R.string.text_please_input_reserved_phone))
                    return
                }
                presenter?.sendSms(reservedPhone, 3)
            }
        })
    }

    override fun initPresenters() {
        presenter = AuthPresenter(this, WeakReference(this))
        // The !! cannot fail here because the presenter was assigned on the line above.
        lifecycle.addObserver(presenter!!)
    }

    override fun launchCamera() {
        BankManager.getInstance().recognize(recognizeCallback, this)
    }

    override fun onVerifySuccess() {
        ToastUtils.showToast(this, R.string.text_verify_success)
        // Reads the cached user, sets creditCard to 2 and writes it back, so later reads of
        // UserPreference see the change.
        val user: User? = UserPreference.getUser()
        user?.creditCard = 2
        UserPreference.putUser(user)
        finish()
    }

    override fun onCountdownFinish() {
        id_activity_auth_card_send_verify_code?.setTextColor(ContextCompat.getColor(this,
                R.color.colorPrimary))
        id_activity_auth_card_send_verify_code?.text = getString(R.string.text_send_sms)
        id_activity_auth_card_send_verify_code?.isEnabled = true
        id_activity_auth_card_send_verify_code?.isClickable = true
    }

}
