/*
 * Serializable paging request that pairs a page number with an end date string; both come from the
 * constructor and are stored unchanged.
 */
package com.ixvaza.unionpay.main.repository.bean.request;

import java.io.Serializable;

public final class RechargeRecordRequest implements Serializable {

    private String endDate;
    /**
     * A boxed Integer, so a null page number can be passed and is kept as null.
     */
    private Integer pageNo;

    public RechargeRecordRequest(Integer pageNo, String endDate) {
        this.pageNo = pageNo;
        this.endDate = endDate;
    }

    public final String getEndDate() {
        return this.endDate;
    }

    public final Integer getPageNo() {
        return this.pageNo;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }
}
