package com.ixvaza.unionpay.common.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import com.ixvaza.unionpay.mine.listener.PolicyDialogListener
import com.ixvaza.unionpay.mine.view.GuaranteeDialogListener

// TEMPORARY copy for W4 (owner W3): only the members W4's files call.
object AuthNavigator {
    fun showMessageDialog(activity: Activity, message: String?) {
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    fun navigateToRealAuth(activity: Activity) = open(activity, "mine.ui.activity.auth.RealAuthentication")

    fun navigateToCardAuth(activity: Activity) = open(activity, "mine.ui.activity.auth.AuthCreditCardActivity")

    fun navigateToBindDevice(activity: Activity) = open(activity, "main.ui.activity.BindPosActivity")

    fun showInsuranceDialog(activity: Activity, premiumText: String, listener: PolicyDialogListener) {
        AlertDialog.Builder(activity).setMessage(premiumText)
                .setPositiveButton(android.R.string.ok) { _, _ -> listener.onAgree() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onDisagree() }.show()
    }

    fun showGuaranteeDialog(activity: Activity, listener: GuaranteeDialogListener) {
        AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok) { _, _ -> listener.onConfirm() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onSkip() }.show()
    }

    private fun open(activity: Activity, name: String) {
        activity.startActivity(Intent().setClassName(activity, "com.ixvaza.unionpay.$name"))
    }
}
