package com.ixvaza.unionpay.mine.listener

/**
 * 延时到账保险提示
 */
interface PolicyDialogListener {
    fun onAgree()

    fun onDisagree()
}
