package com.ixvaza.unionpay.mine.repository.bean

import java.io.Serializable

/** A bank card of the merchant, or (type 1) the ad row of the list. */
class CardList : Serializable {
    var id: String? = null
    /**
     * Type 1 marks the ad row, which fills only the ad fields; other rows describe a card.
     */
    var type: Int? = null
    var adImgUrl: String? = null
    var adHref: String? = null
    var adTitle: String? = null
    /** 1: the settlement card. */
    var isdefault: Int? = null
    var content: String? = null
    var bankName: String? = null
    /** 1: debit card, else credit card. */
    var cardType: Int? = null
    var authTime: String? = null
    var cardNum: String? = null
    var itemBg: String? = null
    var bankIcon: String? = null
}
