package com.ixvaza.unionpay.mine.view

/**
 * The shop step was accepted; status is the server's merModify ("2": applied for a change only).
 */
interface AuthShopView {
    /**
     * Compare status with "2" to tell a change request from a first submission.
     */
    fun onSubmitResult(status: String?)
}
