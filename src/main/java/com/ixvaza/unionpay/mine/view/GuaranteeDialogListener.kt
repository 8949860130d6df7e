/*
 * Receives the guarantee dialog's answer: confirm, or skip it.
 */
package com.ixvaza.unionpay.mine.view

interface GuaranteeDialogListener {
    fun onConfirm()

    fun onSkip()
}
