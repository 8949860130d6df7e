/*
 * Contract of the QR payment screen: show the pay URL, close it, and report the result.
 */
package com.ixvaza.unionpay.main.view

/**
 * 二维码收款界面
 */
interface SwipeView {
    fun showPayUrl(payUrl: String)

    fun closeCodePay()

    fun onCodePayResult(isSuccess: Boolean, money: String?, result: String?)
}
