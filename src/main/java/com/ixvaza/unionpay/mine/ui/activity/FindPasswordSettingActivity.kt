package com.ixvaza.unionpay.mine.ui.activity

import android.app.Activity
import android.content.Intent
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import kotlinx.android.synthetic.main.activity_find_password_setting.*

/**
 * Lets the user choose how to reset the password: by SMS code or by ID number and settlement card.
 * Passes the chosen screen's result ("phone", "pwd") back to the login screen.
 */
class FindPasswordSettingActivity : BaseActivity() {

    // Both reset screens share one request code, and their results are handled alike.
    private val requestCode = 1

    override fun getLayoutId(): Int = R.layout.activity_find_password_setting

    override fun initViews() {
        setCenterTitleText(R.string.forget_pwd_name)
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initListeners() {
        id_activity_find_password_by_sms.setOnClickListener {
            startActivityForResult(Intent(this, RegisterActivity::class.java).putExtra("tag", "resetPwd"), requestCode)
        }
        id_activity_find_password_by_id.setOnClickListener {
            startActivityForResult(Intent(this, FindIdForgetPwdActivity::class.java), requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled reset leaves this screen open so the user can pick the other way.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // Forwards the data unchanged, so the login screen gets "phone" and "pwd".
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
