package com.ixvaza.unionpay.main.repository.bean.response;

import com.ixvaza.unionpay.main.repository.bean.RechargeRecord;

import java.util.List;

/** TEMPORARY copy (WM owns). */
public final class RechargeRecordResult {
    private List<RechargeRecord> getDataList;

    public List<RechargeRecord> getGetDataList() {
        return getDataList;
    }
}
