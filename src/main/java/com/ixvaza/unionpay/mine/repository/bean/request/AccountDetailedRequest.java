/*
 * Holds one page number for a paged request. The constructor always replaces the default of 0 with
 * its argument, so a null can end up stored.
 */
package com.ixvaza.unionpay.mine.repository.bean.request;

import java.io.Serializable;

public final class AccountDetailedRequest implements Serializable {
    private Integer pageNo = 0;

    public AccountDetailedRequest(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public final Integer getPageNo() {
        return pageNo;
    }

    public final void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

}
