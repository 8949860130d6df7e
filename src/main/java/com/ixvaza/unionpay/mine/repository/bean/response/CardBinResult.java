/*
 * Wraps a single CardBin object. It is null until set.
 */
package com.ixvaza.unionpay.mine.repository.bean.response;

import com.ixvaza.unionpay.mine.repository.bean.CardBin;

import java.io.Serializable;

public final class CardBinResult implements Serializable {
    private CardBin cardBin;

    public final CardBin getCardBin() {
        return this.cardBin;
    }

    public final void setCardBin(CardBin cardBin) {
        this.cardBin = cardBin;
    }

}
