package com.ixvaza.unionpay.mine.view

import com.ixvaza.unionpay.mine.repository.bean.CardBin

/**
 * The issuing bank found for a card number.
 */
interface CardBinView {
    /**
     * result may be null; its cardType is 1 for debit and 2 for credit.
     */
    fun onCardBinResult(result: CardBin?)
}
