package com.ixvaza.unionpay.mine.listener

/**
 * Answer to the delay-guarantee insurance offer.
 */
interface PolicyDialogListener {
    /**
     * One of two answers to the same offer; onDisagree is the other.
     */
    fun onAgree()

    fun onDisagree()
}
