package com.ixvaza.unionpay.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of a detail page's values.
 */
public final class Container implements Serializable {
    private String name;
    private List<ListChild> list;

    public String getName() {
        return name;
    }

    /**
     * May be null; nothing here sets the fields.
     */
    public List<ListChild> getList() {
        return list;
    }
}
