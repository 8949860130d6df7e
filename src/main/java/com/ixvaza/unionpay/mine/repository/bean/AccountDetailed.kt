/*
 * Holds one balance movement as four nullable strings that Java serialization can write.
 */
package com.ixvaza.unionpay.mine.repository.bean

import java.io.Serializable

/** One movement of the balance. */
class AccountDetailed : Serializable {
    var auState: String? = null
    var status: String? = null
    var money: String? = null
    var locadate: String? = null
}
