package com.ixvaza.unionpay.main.view;

import com.ixvaza.unionpay.main.repository.bean.RechargeRecord;

import java.util.List;

/**
 * The recharge list: a page, and whether it came back empty or failed. Java, so that the
 * implementer may take the list as non-null MutableList.
 */
public interface RechargeRecordView {
    /**
     * Implementers may treat list as a non-null MutableList, so callers must pass a mutable,
     * non-null list.
     */
    void showData(List<RechargeRecord> list, boolean isRefresh, boolean isEmpty);
}
