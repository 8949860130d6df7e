package com.ixvaza.unionpay.mine.repository.bean

import java.io.Serializable

/** TEMPORARY copy (W8 owns): the members AuthShopActivity reads. */
class LifeMccList : Serializable {
    var mccName: String? = null
    var fineClass: String? = null
    var mccNum: String? = null
}
