package com.ixvaza.unionpay.common.bean.response;

import com.ixvaza.unionpay.common.bean.Container;

import java.io.Serializable;
import java.util.List;

/**
 * A detail page (a trade, the rates, the business info) as groups of labelled values.
 */
public final class CommonDetailedResult implements Serializable {
    private List<Container> getDataList;

    /**
     * The doubled "get" follows the field name getDataList; may return null.
     */
    public final List<Container> getGetDataList() {
        return this.getDataList;
    }
}
