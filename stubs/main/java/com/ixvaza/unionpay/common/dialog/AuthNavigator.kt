package com.ixvaza.unionpay.common.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ixvaza.unionpay.kernel.data.storage.bean.UserConfig
import com.ixvaza.unionpay.mine.view.ActionCallback

/** TEMPORARY copy (owner W3): only what W8 calls. */
object AuthNavigator {
    fun showUserConfigDialog(activity: Activity?, config: UserConfig?, callback: ActionCallback) {}
    fun showMessage(activity: Activity?, message: String?) {}
    fun navigateToRealAuth(activity: Activity?) {}
    fun navigateToCardAuth(activity: Activity?) {}
    fun bindDevice(activity: Activity?) {}

    object BindDeviceDialog {
        fun callPhone(activity: Activity, phone: String) {
            activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
        }
    }
}
