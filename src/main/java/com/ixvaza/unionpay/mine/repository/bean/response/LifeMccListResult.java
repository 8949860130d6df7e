/*
 * Wraps a list of LifeMccList entries under the name mccList. The list is null until it is set.
 */
package com.ixvaza.unionpay.mine.repository.bean.response;

import com.ixvaza.unionpay.mine.repository.bean.LifeMccList;

import java.io.Serializable;
import java.util.List;

public final class LifeMccListResult implements Serializable {
    private List<LifeMccList> mccList;

    public final List<LifeMccList> getMccList() {
        return this.mccList;
    }

    public final void setMccList(List<LifeMccList> mccList) {
        this.mccList = mccList;
    }

}
