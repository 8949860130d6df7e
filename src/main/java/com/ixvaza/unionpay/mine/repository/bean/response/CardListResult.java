/*
 * Holds one CardList as adData next to a list of CardList entries. Both use the same type, and
 * each is null until it is set.
 */
package com.ixvaza.unionpay.mine.repository.bean.response;

import com.ixvaza.unionpay.mine.repository.bean.CardList;

import java.io.Serializable;
import java.util.List;

public final class CardListResult implements Serializable {
    private CardList adData;
    private List<CardList> getDataList;

    public final CardList getAdData() {
        return this.adData;
    }

    public final List<CardList> getGetDataList() {
        return this.getDataList;
    }

    public final void setAdData(CardList adData) {
        this.adData = adData;
    }

    public final void setGetDataList(List<CardList> getDataList) {
        this.getDataList = getDataList;
    }

}
