package com.ixvaza.unionpay.mine.view

/**
 * Answer to the privacy-policy dialog.
 */
interface PolicyDialogListener {
    /**
     * onConfirm means the user accepted; onCancel means the user declined.
     */
    fun onConfirm()

    fun onCancel()
}
