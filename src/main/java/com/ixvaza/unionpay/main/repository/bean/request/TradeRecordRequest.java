/*
 * Serializable request with two construction paths that set separate fields: a paged, filtered
 * query with type, page, status and a date range, or a lookup by a single local date. Each
 * constructor leaves the other path's fields null, and setters can combine them afterwards. All
 * dates are plain strings, and no method parses or compares them.
 */
package com.ixvaza.unionpay.main.repository.bean.request;

import java.io.Serializable;

public final class TradeRecordRequest implements Serializable {

    //endDate:结束日期;localDate:本地日期
    private String endDate;
    private String localDate;
    private Integer pageNo;
    //startDate:起始日期
    private String startDate;
    private Integer status;
    private Integer type;

    /**
     * No check here relates startDate to endDate or limits pageNo, and localDate stays null on
     * this path.
     */
    public TradeRecordRequest(Integer type, Integer pageNo, Integer status, String startDate, String endDate) {
        this.type = type;
        this.pageNo = pageNo;
        this.status = status;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * A call with a single String argument resolves to this constructor; type, pageNo, status and
     * both range dates stay null.
     */
    public TradeRecordRequest(String localDate) {
        this.localDate = localDate;
    }

    public final String getEndDate() {
        return this.endDate;
    }

    public final String getLocalDate() {
        return this.localDate;
    }

    public final Integer getPageNo() {
        return this.pageNo;
    }

    public final String getStartDate() {
        return this.startDate;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final Integer getType() {
        return this.type;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final void setLocalDate(String localDate) {
        this.localDate = localDate;
    }

    public final void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setType(Integer type) {
        this.type = type;
    }
}
