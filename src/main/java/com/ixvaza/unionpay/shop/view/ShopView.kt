package com.ixvaza.unionpay.shop.view

/** The lottery entry: its page, or the request to bind a payout card first. */
interface ShopView {
    /**
     * url is nullable, so an implementer must handle a null.
     */
    fun openLotteryUrl(url: String?)

    /** Only the "me" page asks for a card; the card list already is that place. */
    fun showBindCardDialog() {}
}
