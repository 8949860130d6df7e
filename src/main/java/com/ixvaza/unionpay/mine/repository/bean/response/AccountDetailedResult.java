/*
 * Wraps a list of AccountDetailed entries. The field is itself named getDataList, which is why the
 * accessors are getGetDataList and setGetDataList. The list stays null until it is set.
 */
package com.ixvaza.unionpay.mine.repository.bean.response;

import com.ixvaza.unionpay.mine.repository.bean.AccountDetailed;

import java.io.Serializable;
import java.util.List;

public final class AccountDetailedResult implements Serializable {
    private List<AccountDetailed> getDataList;

    public final List<AccountDetailed> getGetDataList() {
        return this.getDataList;
    }

    public final void setGetDataList(List<AccountDetailed> getDataList) {
        this.getDataList = getDataList;
    }

}
