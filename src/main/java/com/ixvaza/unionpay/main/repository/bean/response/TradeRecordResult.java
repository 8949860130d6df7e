package com.ixvaza.unionpay.main.repository.bean.response;

import com.ixvaza.unionpay.main.repository.bean.TradeRecord;

import java.io.Serializable;
import java.util.List;

/**
 * A page of trades, or the month's total (sumMoney) for the total query.
 */
public final class TradeRecordResult implements Serializable {
    private List<TradeRecord> getDataList;
    private String sumMoney;

    public final List<TradeRecord> getGetDataList() {
        return this.getDataList;
    }

    public final String getSumMoney() {
        return this.sumMoney;
    }
}
