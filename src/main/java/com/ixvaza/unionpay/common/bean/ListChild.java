package com.ixvaza.unionpay.common.bean;

import java.io.Serializable;

/**
 * One labelled value of a detail page; key names the field (e.g. "locadate", "signature").
 */
public final class ListChild implements Serializable {
    private String key;
    private String name;
    private String value;

    /**
     * key identifies the field; name is only the label shown for it.
     */
    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
