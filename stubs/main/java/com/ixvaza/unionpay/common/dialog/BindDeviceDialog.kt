package com.ixvaza.unionpay.common.dialog

import android.app.Activity

/** TEMPORARY copy (owner W3). */
object BindDeviceDialog {
    fun show(activity: Activity) {}
}
