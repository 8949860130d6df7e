package com.ixvaza.unionpay.kernel.data.storage.bean

/**
 * A delay-guarantee tier: trades of at least startMoney and below endMoney pay premium.
 */
class Insurance {
    var startMoney: Double? = null
    /**
     * Exclusive: a trade of exactly endMoney falls into the next tier.
     */
    var endMoney: Double? = null
    var premium: String? = null
    var imagesUrl: String? = null
}
