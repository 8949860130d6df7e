/*
 * Opens the gesture screen in setting mode (validateType 0) or the delay guarantee screen, and
 * logs out. Logout first asks the server. Then, on success and on error alike, it clears the
 * stored user, finishes every activity in the stack and starts the login screen by its action
 * name.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.content.Intent
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.ActivityStack
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.main.ui.activity.DelayGuaranteeActivity
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * 设置: setting the gesture pattern, the delay guarantee, and logout. Logout ends the session on
 * the server and here, and goes back to login.
 */
class SettingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initViews() {
        setCenterTitleText("设置")
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initListeners() {
        id_activity_setting_gesture.setOnClickListener {
            startActivity(Intent(this, GestureActivity::class.java).putExtra("validateType", 0))
        }
        id_activity_setting_delay_guarantee.setOnClickListener { openActivity(DelayGuaranteeActivity::class.java) }
        id_activity_setting_logout.setOnClickListener {
            // The session ends here whatever the server answers.
            ApiClient.requestJson("/user/logout.do", BaseResult::class.java).subscribe({ logout() }, { logout() })
        }
    }

    // Clears the stored user, then finishes the activities held by ActivityStack, then starts
    // login through an implicit action built from the package name. FLAG_ACTIVITY_NEW_TASK is set
    // because this activity is among those being finished.
    private fun logout() {
        UserPreference.clearUserInfo()
        ActivityStack.getInstance().finishAll()
        startActivity(Intent(Constant.AppConfig.PACKAGE_NAME + ".intent.action.LoginActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
