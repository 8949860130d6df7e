package com.ixvaza.unionpay.mine.view

import com.ixvaza.unionpay.mine.repository.bean.CardList

/** The card list: the ad entry, the cards, or nothing. */
interface CardListView {
    fun showCard(e: CardList?)
    fun showCardList(list: MutableList<CardList>)
    /**
     * Called instead of showCardList when there are no cards.
     */
    fun onNoData()
    fun finishRefresh()
}
