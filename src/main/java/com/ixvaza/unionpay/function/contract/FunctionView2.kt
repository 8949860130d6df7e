package com.ixvaza.unionpay.function.contract

import com.ixvaza.unionpay.function.repository.bean.PhoneRechargeNumEntity

/**
 * The phone recharge screen: shows the amounts that can be recharged.
 */
interface FunctionView2 {
    /**
     * Gets the amounts in the order the server sends them.
     */
    fun showNumbers(list: List<PhoneRechargeNumEntity>)
}
