package com.ixvaza.unionpay.main.repository.bean.response;

import com.ixvaza.unionpay.main.repository.bean.RechargeRecord;

import java.io.Serializable;
import java.util.List;

public final class RechargeRecordResult implements Serializable {
    private List<RechargeRecord> getDataList;

    public final List<RechargeRecord> getGetDataList() {
        return this.getDataList;
    }
}
