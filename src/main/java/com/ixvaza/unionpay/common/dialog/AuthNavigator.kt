package com.ixvaza.unionpay.common.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.ixvaza.unionpay.kernel.data.storage.bean.UserConfig
import com.ixvaza.unionpay.main.ui.activity.BindPosActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthLiftingActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.RealAuthentication
import com.ixvaza.unionpay.mine.view.ActionCallback
import com.ixvaza.unionpay.mine.view.GuaranteeDialogListener
import com.ixvaza.unionpay.mine.view.PolicyDialogListener
import com.ixvaza.unionpay.uikit.widget.ConfirmDialog

/**
 * Dialogs and screens that lead the merchant on to the next step (authentication, a POS device).
 */
object AuthNavigator {

    /** A message with one button that closes it. */
    fun showMessageDialog(activity: Activity, message: String?) {
        // The button has no listener; an AlertDialog button dismisses the dialog by itself.
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    fun navigateToRealAuth(activity: Activity) {
        activity.startActivity(Intent(activity, RealAuthentication::class.java))
    }

    fun navigateToCardAuth(activity: Activity) {
        activity.startActivity(Intent(activity, AuthLiftingActivity::class.java))
    }

    fun navigateToBindDevice(activity: Activity) {
        activity.startActivity(Intent(activity, BindPosActivity::class.java))
    }

    /** The notice of the day; its button (named by hrefName) reports the action. */
    fun showUserConfigDialog(activity: Activity, config: UserConfig?, callback: ActionCallback) {
        AlertDialog.Builder(activity)
                .setMessage(config?.content)
                .setPositiveButton(if (config?.hrefName.isNullOrEmpty()) "知道了" else config?.hrefName) { _, _ -> callback.onAction() }
                .show()
    }

    /** Offers the delay-guarantee insurance for this trade at the given premium. */
    fun showInsuranceDialog(activity: Activity, premiumText: String, listener: com.ixvaza.unionpay.mine.listener.PolicyDialogListener) {
        // premiumText is appended as given; no currency symbol or unit is added here. The dialog
        // is not cancelable, so the user leaves only through onAgree or onDisagree.
        AlertDialog.Builder(activity)
                .setTitle("延时到账保障")
                .setMessage("本笔收款可开通延时到账保障，保费$premiumText")
                .setCancelable(false)
                .setPositiveButton("同意") { _, _ -> listener.onAgree() }
                .setNegativeButton("不同意") { _, _ -> listener.onDisagree() }
                .show()
    }

    /** Offers to turn on the delay guarantee before collecting. */
    fun showGuaranteeDialog(activity: Activity, listener: GuaranteeDialogListener) {
        // Not cancelable: the user leaves only through onConfirm or onSkip.
        AlertDialog.Builder(activity)
                .setTitle("延时到账保障")
                .setMessage("是否开通延时到账保障？")
                .setCancelable(false)
                .setPositiveButton("开通") { _, _ -> listener.onConfirm() }
                .setNegativeButton("跳过") { _, _ -> listener.onSkip() }
                .show()
    }

    /**
     * Not the top-level BindDeviceDialog of this package; callers must qualify which one they
     * mean.
     */
    object BindDeviceDialog {

        /** Calls the number (callers ask for CALL_PHONE first). */
        fun callPhone(activity: Activity, number: String) {
            // ACTION_CALL dials at once. startActivity throws SecurityException while CALL_PHONE
            // is not granted.
            activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))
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
