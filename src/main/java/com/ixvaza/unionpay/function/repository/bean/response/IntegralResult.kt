package com.ixvaza.unionpay.function.repository.bean.response

/**
 * The merchant's points.
 */
class IntegralResult {
    /**
     * Stays 0 when the reply lacks the field.
     */
    var integral: Int = 0
}
