package com.ixvaza.unionpay.main.view

// TEMPORARY (W57): what CodeCollectionFragment implements of W4's SwipeView.
interface SwipeView {
    fun showPayUrl(qRCodeAddress: String)

    fun closeCodePay()

    fun onCodePayResult(isSuccess: Boolean, money: String?, result: String?)
}
