/*
 * Prefills name and ID number from the stored user, checks four fields on a debounced tap, and
 * hands them to AuthPresenter. The presenter is built in initPresenters and observes the
 * activity's lifecycle. It reports back through onSubmitSuccess, which sets creditCard to 2 on the
 * stored user and closes the screen. Only the first failing check shows its toast, in the order
 * name, ID, card, phone.
 */
package com.ixvaza.unionpay.mine.ui.activity.auth

import android.view.View
import android.widget.EditText
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.mine.presenter.AuthPresenter
import com.ixvaza.unionpay.mine.view.AuthView
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.lang.ref.WeakReference

/**
 * Real-time check of a credit card against its holder: name, ID number, card number and the
 * card's reserved phone.
 */
class AuthCreditCardActivity : BaseActivity(), AuthView {

    private var presenter: AuthPresenter? = null

    /**
     * Reads an EditText by id without trimming; the !! assumes the layout holds that view.
     */
    private fun text(id: Int): String = findViewById<EditText>(id)!!.text.toString()

    override fun getLayoutId(): Int = R.layout.activity_auth_credit_card

    override fun initViews() {
        setCenterTitleText(R.string.text_auth_credit_card)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        // The holder is the merchant whose real name is already known.
        findViewById<EditText>(R.id.id_activity_auth_credit_name)!!.setText(UserPreference.getUser()?.legalName)
        findViewById<EditText>(R.id.id_activity_auth_credit_idcard)!!.setText(UserPreference.getUser()?.legalCerno)
    }

    override fun initListeners() {
        findViewById<View>(R.id.id_activity_auth_credit_button)!!.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                val name = text(R.id.id_activity_auth_credit_name)
                val idCard = text(R.id.id_activity_auth_credit_idcard)
                val cardNum = text(R.id.id_activity_auth_credit_card_num)
                val phone = text(R.id.id_activity_auth_credit_phone)
                // Checks stop at the first failure. validateIdCard reports a valid ID as 0, so any
                // other code rejects it.
                when {
                    ValidateUtils.isEmpty2(name) -> ToastUtils.showToast(this@AuthCreditCardActivity, R.string.text_please_input_real_name)
                    ValidateUtils.validateIdCard(idCard) != 0 -> ToastUtils.showToast(this@AuthCreditCardActivity, R.string.text_please_input_correct_idcard)
                    !ValidateUtils.isCardCheckDigitValid(cardNum) -> ToastUtils.showToast(this@AuthCreditCardActivity, R.string.text_please_input_correct_card_num)
                    !ValidateUtils.isValidPhone(phone) -> ToastUtils.showToast(this@AuthCreditCardActivity, R.string.text_please_input_reserved_phone)
                    else -> presenter?.verifyIdentity(name, idCard, cardNum, phone)
                }
            }
        })
    }

    override fun initPresenters() {
        // The view is held weakly so the presenter does not keep the activity alive; addObserver
        // lets the presenter follow the lifecycle.
        presenter = AuthPresenter(this, WeakReference<AuthView>(this))
        lifecycle.addObserver(presenter!!)
    }

    override fun onSubmitSuccess() {
        val user = UserPreference.getUser()
        // The value 2 is written locally; a null stored user skips the change, but putUser still
        // receives null.
        user?.creditCard = 2
        UserPreference.putUser(user)
        ToastUtils.showToast(this, R.string.text_verify_success)
        finish()
    }
}
