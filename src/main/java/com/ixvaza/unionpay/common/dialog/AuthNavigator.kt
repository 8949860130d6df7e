package com.ixvaza.unionpay.common.dialog

import android.app.Activity
import com.ixvaza.unionpay.uikit.widget.ConfirmDialog

/** TEMPORARY copy (W3 owns): only what FaceRecognitionActivity calls. */
object AuthNavigator {
    object BindDeviceDialog {
        fun showConfirmDialog(activity: Activity, title: String, message: String, confirmText: String,
                              showCancel: Boolean, callback: ConfirmDialog.ConfirmDialogCallback) {
            ConfirmDialog(activity, title, message, confirmText, showCancel, callback).show()
        }
    }
}
