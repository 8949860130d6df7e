/*
 * View contract that receives a trade submission's outcome, code and message.
 */
package com.ixvaza.unionpay.main.view

/**
 * 交易提交结果
 */
interface DealView {
    fun onOpeningResult(result: Boolean, resultCode: Int?, resultMsg: String?)
}
