package com.ixvaza.unionpay.main.callback

/** The outcome of receiving or buying a membership. */
interface MemberPurchaseCallback {
    fun onPurchaseSuccess()
    fun onPurchaseFailure()
}
