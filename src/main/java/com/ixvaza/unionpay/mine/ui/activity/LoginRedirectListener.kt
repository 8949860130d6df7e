/*
 * Clears the stored user info and restarts the app at the login action in a fresh task;
 * GestureActivity installs it as the back button in checking mode.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.content.Intent
import android.view.View
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.kernel.data.storage.UserPreference

internal object LoginRedirectListener : View.OnClickListener {

    override fun onClick(v: View?) {
        UserPreference.clearUserInfo()
        val intent = Intent()
        // CLEAR_TASK removes the existing screens, and NEW_TASK is required to start an activity
        // from the application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.action = Constant.AppConfig.PACKAGE_NAME + ".intent.action.LoginActivity"
        AppContext.getContext().applicationContext.startActivity(intent)
    }

}
