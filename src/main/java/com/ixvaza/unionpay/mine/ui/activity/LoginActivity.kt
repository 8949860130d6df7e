/*
 * Runs the login screen. initData prefills the saved phone and may show a registration policy
 * dialog, initViews creates the LoginPresenter, and initListeners wires the buttons. Tapping login
 * checks both fields and hands them to the presenter, which reports back through onLoginSuccess.
 * That callback sets the push alias, merges extra fields into the user, saves it and moves on to
 * MainActivity. Register and forgot-password screens return a phone and password that refill the
 * fields, and every view lookup goes through a lazily built cache.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.annotation.IdRes
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import cn.jpush.android.api.JPushInterface

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.dialog.AuthNavigator
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.NetworkUtils
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.kernel.device.UserSession
import com.ixvaza.unionpay.main.ui.MainActivity
import com.ixvaza.unionpay.mine.view.LoginView
import com.ixvaza.unionpay.mine.view.PolicyDialogListener
import com.ixvaza.unionpay.mine.presenter.LoginPresenter
import com.ixvaza.unionpay.mine.repository.bean.response.LoginResult
import com.ixvaza.unionpay.uikit.widget.ToastUtils

class LoginActivity: BaseActivity(), LoginView {

    override fun shouldShowTitleBar(): Boolean {
        return false
    }

    private var presenter: LoginPresenter? = null

    /**
     * One request code serves both the register and forgot-password screens, so onActivityResult
     * handles a result from either in the same way.
     */
    private val requestCode: Int = 1

    /**
     * Starts false, so the first tap on the eye icon switches the password to visible.
     */
    private var pwdVisible = false

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData() {
        getView(R.id.id_activity_login_edit_phone)?.let { (it as EditText).setText(UserPreference.getPhone()) }

        // The dialog shows only when SettingPreference says it has not been shown yet, a
        // registrationPOLICY text passes isEmpty2 as non-empty, and the network is available;
        // otherwise login goes ahead without it.
        if (!SettingPreference.isShowPolicyDialog() &&
                !ValidateUtils.isEmpty2(SettingPreference.get("registrationPOLICY", "").toString())){
            if(NetworkUtils.isNetworkAvailable(this)){
                AuthNavigator.BindDeviceDialog.showPolicyDialog(this, SettingPreference.get("registrationPOLICY", "").toString(), object : PolicyDialogListener {
                    override fun onConfirm() {
                        SettingPreference.showPolicyDialog()
                    }

                    override fun onCancel() {
                        // Declining the policy ends the user session and closes the login screen.
                        UserSession.getInstance().exit()
                        finish()
                    }
                })
            }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Creates the map on first use and caches each findViewById result by id; a null result is
     * stored but is looked up again on the next call, because the cached value reads as null.
     */
    fun getView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun initListeners() {
        getView(R.id.id_activity_login_button)?.setOnClickListener(object: DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                callLogin()
            }

        })

        getView(R.id.id_activity_login_register)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                this@LoginActivity.startActivityForResult(
                        Intent(this@LoginActivity, RegisterActivity::class.java).putExtra("tag", "register"),
                        this@LoginActivity.requestCode
                )
            }
        })

        getView(R.id.id_activity_login_forget_password)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                this@LoginActivity.startActivityForResult(
                        Intent(this@LoginActivity, FindPasswordSettingActivity::class.java),
                        this@LoginActivity.requestCode
                )
            }

        })

        getView(R.id.id_activity_login_pwd_isshow)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                pwdVisible = !pwdVisible
                updatePwdVisibility()
            }
        })
    }

    override fun onLoginSuccess(result: LoginResult?) {
        // A missing result or user leaves the screen as it is, with nothing saved and no
        // navigation.
        if(result == null || result.user == null) return;
        //设置JPUSH别名
        JPushInterface.setAlias(AppContext.getContext(), result.user?.merno,EmptyAliasCallback.instance);
        // Copies creditCard, posCount and balance from the top level of the result onto the user
        // and its merMoney before saving, so the stored user carries them; balance is skipped when
        // merMoney is null.
        result.user?.creditCard = result.creditCard
        result.user?.posCount = result.posCount
        result.merMoney?.balance = result.balance
        //保存用户信息
        UserSession().saveUser(result.user)
        openActivity(MainActivity::class.java)
        finish()
    }

    private fun callLogin() {
        var phone = getView(R.id.id_activity_login_edit_phone)?.let { (it as EditText).text }.toString()
        var password = getView(R.id.id_activity_login_edit_password)?.let { (it as EditText).text }.toString()

        // Phone is checked before password, and the first field that fails isEmpty2 shows its
        // toast and stops the call.
        if(ValidateUtils.isEmpty2(phone)) {
            ToastUtils.showToast(AppContext.getContext(), this@LoginActivity.resources.getString(R.string.text_please_input_phone))
            return
        }

        if(ValidateUtils.isEmpty2(password)) {
            ToastUtils.showToast(AppContext.getContext(), this@LoginActivity.resources.getString(R.string.text_please_input_pwd))
            return
        }

        // Nothing is sent if initViews has not yet created the presenter.
        presenter?.login(phone, password)
    }


    override fun initViews() {
        presenter = LoginPresenter(this)
        // Registering the presenter as a lifecycle observer lets it follow this activity's
        // lifecycle events.
        lifecycle.addObserver(presenter!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with another request code, or anything other than RESULT_OK, leaves the fields
        // untouched; otherwise the phone and pwd extras are written into them.
        if(requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            var phone = data?.getStringExtra("phone")
            var password = data?.getStringExtra("pwd")

            getView(R.id.id_activity_login_edit_phone)?.let { (it as EditText).setText(phone) }
            getView(R.id.id_activity_login_edit_password)?.let { (it as EditText).setText(password) }
        }
    }

    private fun updatePwdVisibility() {
        // When visible, the eye shows icon_stats_show and the field uses the visible-password
        // variation; otherwise it shows icon_stats_hide and the masked variation.
        if (pwdVisible) {
            getView(R.id.id_activity_login_pwd_isshow)
                ?.let { (it as ImageView).setImageResource(R.drawable.icon_stats_show) }
            // 显示密码
            getView(R.id.id_activity_login_edit_password)
                    ?.let { (it as EditText).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) }
        } else {
            getView(R.id.id_activity_login_pwd_isshow)
                    ?.let { (it as ImageView).setImageResource(R.drawable.icon_stats_hide) }
            // 隐式密码
            getView(R.id.id_activity_login_edit_password)
                    ?.let { (it as EditText).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) }
        }
        // After the input type changes, the cursor moves to the end of the text; for example, an
        // 8-character password gives selection 8, and unreadable text gives 0.
        val textView = getView(R.id.id_activity_login_edit_password)
        if (textView != null) {
            (textView as EditText).setSelection(
                    (getView(R.id.id_activity_login_edit_password) as EditText?)?.text?.toString()?.length ?: 0
            )
        }
    }
}
