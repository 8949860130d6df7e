package com.ixvaza.unionpay.common.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.ixvaza.unionpay.mine.view.PolicyDialogListener
import com.ixvaza.unionpay.uikit.widget.ConfirmDialog

/**
 * Dialogs that lead the merchant on to the next step.
 */
object AuthNavigator {

    /** A message with one button that closes it. */
    fun showMessageDialog(activity: Activity, message: String?) {
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    object BindDeviceDialog {

        /** Opens the dialler with the number; the user places the call. */
        fun callPhone(activity: Activity, number: String) {
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
        }

        /**
         * Asks the user to accept the privacy policy at the given link; the dialog can only be
         * left through its two buttons.
         */
        fun showPolicyDialog(activity: Activity, policy: String, listener: PolicyDialogListener) {
            AlertDialog.Builder(activity)
                    .setTitle("隐私政策")
                    .setMessage("请阅读并同意《隐私政策》后使用本应用：\n$policy")
                    .setCancelable(false)
                    .setPositiveButton("同意") { _, _ -> listener.onConfirm() }
                    .setNegativeButton("不同意") { _, _ -> listener.onCancel() }
                    .show()
        }

        /** showCancel adds a cancel button; the callback dismisses the dialog. */
        fun showConfirmDialog(activity: Activity, title: String, message: String, confirmText: String,
                              showCancel: Boolean, callback: ConfirmDialog.ConfirmDialogCallback) {
            ConfirmDialog(activity, title, message, confirmText, showCancel, callback).show()
        }
    }
}
