/*
 * Serializable request holding a page number and a status as primitive ints, both set by the only
 * constructor, so neither can ever be null.
 */
package com.ixvaza.unionpay.main.repository.bean.request;

import java.io.Serializable;

public final class MessagesRequest implements Serializable {

    private int pageNo;             //页数
    private int status;

    public MessagesRequest(int pageNo, int status) {
        this.pageNo = pageNo;
        this.status = status;
    }

    public final int getPageNo() {
        return this.pageNo;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public final void setStatus(int status) {
        this.status = status;
    }
}
