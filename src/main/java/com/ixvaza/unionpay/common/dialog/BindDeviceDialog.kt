package com.ixvaza.unionpay.common.dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * Tells the merchant that no POS device is bound and offers to bind one.
 */
object BindDeviceDialog {

    /**
     * Not AuthNavigator.BindDeviceDialog. Cancel only dismisses; the other button opens
     * BindPosActivity.
     */
    fun show(activity: Activity) {
        AlertDialog.Builder(activity)
                .setMessage("您还未绑定设备，是否去绑定？")
                .setPositiveButton("去绑定") { _, _ -> AuthNavigator.navigateToBindDevice(activity) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }
}
