package com.ixvaza.unionpay.main.contract

/**
 * Answer of an online (UnionPay) order: payInfo starts the payment plugin, tnStr names the order.
 */
interface PayCallback {
    fun onSuccess(payInfo: String, tnStr: String)
    fun onFailure(message: String)
}
