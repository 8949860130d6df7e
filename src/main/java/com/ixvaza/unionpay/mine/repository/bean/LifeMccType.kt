package com.ixvaza.unionpay.mine.repository.bean

import java.io.Serializable

/** A class of merchant categories. */
class LifeMccType : Serializable {
    /**
     * Matches LifeMccList.fineClass of the categories in this class.
     */
    var fineClass: String? = null
}
