/*
 * Wraps a list of LifeMccType entries under the name mccMainList. The list is null until it is
 * set.
 */
package com.ixvaza.unionpay.mine.repository.bean.response;

import com.ixvaza.unionpay.mine.repository.bean.LifeMccType;

import java.io.Serializable;
import java.util.List;

public final class LifeMccTypeResult implements Serializable {
    private List<LifeMccType> mccMainList;

    public final List<LifeMccType> getMccMainList() {
        return this.mccMainList;
    }

    public final void setMccMainList(List<LifeMccType> mccMainList) {
        this.mccMainList = mccMainList;
    }

}
