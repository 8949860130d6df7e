package com.ixvaza.unionpay.mine.repository.bean

import java.io.Serializable

/** A merchant category under a class. */
class LifeMccList : Serializable {
    var mccName: String? = null
    /**
     * Names the LifeMccType class this category belongs to.
     */
    var fineClass: String? = null
    var mccNum: String? = null
}
