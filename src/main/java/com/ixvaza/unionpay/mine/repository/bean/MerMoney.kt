package com.ixvaza.unionpay.mine.repository.bean

import java.io.Serializable

/** The merchant's takings: total amount, number of trades and balance. */
class MerMoney : Serializable {
    /**
     * Amounts and the count come as text, as the server sends them.
     */
    var balance: String? = null
    var sumMoney: String? = null
    var counts: String? = null
}
