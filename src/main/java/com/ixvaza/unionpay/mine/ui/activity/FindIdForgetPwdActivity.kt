/*
 * Recovers a password with the login account, ID number, bank card number and a new password typed
 * twice. A button tap runs the checks, and the first failure shows a toast. If all pass, the
 * values go to UserPresenter.resetPassword. On success the activity returns RESULT_OK with the
 * account and password and finishes.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.network.ResultCallback
import com.ixvaza.unionpay.mine.presenter.UserPresenter
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import kotlinx.android.synthetic.main.activity_find_id_forget_pwd.*

class FindIdForgetPwdActivity : BaseActivity() {

    // Created in initPresenters; while null, submitResetPassword's call to it does nothing.
    private var presenter: UserPresenter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_find_id_forget_pwd
    }

    override fun initViews() {
        setCenterTitleText("身份证号结算卡号验证找回")
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initListeners() {
        activity_find_id_forget_button?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                submitResetPassword()
            }
        })
    }

    // Fields are checked in screen order and stop at the first problem, so each tap shows at most
    // one message.
    private fun submitResetPassword(){

        val phone = activity_find_id_forget_pwd_name?.text?.toString()
        val identifyNo = activity_find_id_forget_pwd_id_et?.text?.toString()
        val bankCardNo = activity_find_id_forget_pwd_card_et?.text?.toString()
        val pwd = activity_find_id_forget_pwd?.text?.toString()
        val affirmPwd = activity_find_id_forget_confirm_pwd?.text?.toString()

        if(ValidateUtils.isEmpty2(phone)){
            ToastUtils.showToast(AppContext.getContext(),"请输入登录账号")
            return
        }
        if(ValidateUtils.isEmpty2(identifyNo)){
            ToastUtils.showToast(AppContext.getContext(),"请输入身份证号")
            return
        }

        if(ValidateUtils.isEmpty2(bankCardNo)){
            ToastUtils.showToast(AppContext.getContext(),"请输入银行卡号")
            return
        }
        if(ValidateUtils.isEmpty2(pwd)){
            ToastUtils.showToast(AppContext.getContext(),this.resources.getString(R.string.text_please_input_pwd))
            return
        }

        if(ValidateUtils.isEmpty2(affirmPwd)){
            ToastUtils.showToast(AppContext.getContext(),this.resources.getString(R.string.text_please_input_affirm_pwd))
            return
        }

        // Length comes before equality: "abc12345" against "abc1234" gets the minimum-length
        // message, not the mismatch one. The zero fallback only covers null text, which the empty
        // checks above already reject.
        if((pwd?.length ?: 0) < 8 || (affirmPwd?.length ?: 0) < 8){
            ToastUtils.showToast(AppContext.getContext(),this.resources.getString(R.string.text_pwd_min_length))
            return
        }else if(pwd != affirmPwd){
            ToastUtils.showToast(AppContext.getContext(),"两次密码不一致")
            return
        }

        // Only the success result is handled here.
        presenter?.resetPassword(phone,identifyNo,bankCardNo,pwd,object : ResultCallback<Any> {
            override fun onResult(o: Any?) {
                ToastUtils.makeText(AppContext.getContext(),resources.getString(R.string.text_reset_success),1).show()
                // The caller receives the account as "phone" and the new password as "pwd" in the
                // result Intent.
                setResult(Activity.RESULT_OK, Intent().putExtra("phone",phone).putExtra("pwd",pwd))
                finish()
            }

        })
    }

    override fun initPresenters() {
        presenter = UserPresenter(this)
        lifecycle.addObserver(presenter!!)
    }

}
