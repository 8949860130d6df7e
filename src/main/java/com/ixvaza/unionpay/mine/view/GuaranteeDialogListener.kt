package com.ixvaza.unionpay.mine.view

// TEMPORARY copy for W3 (owner: W4): only what AuthNavigator.showGuaranteeDialog calls.
interface GuaranteeDialogListener {
    fun onConfirm()

    fun onSkip()
}
