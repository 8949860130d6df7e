package com.ixvaza.unionpay.function.repository.bean

/**
 * One amount offered for a phone recharge, in yuan.
 */
class PhoneRechargeNumEntity {
    /**
     * Null when the reply lacks it; shown as the number followed by 元.
     */
    var money: Int? = null
}
