package com.ixvaza.unionpay.common.bean;

import java.util.List;

/** TEMPORARY copy (owner WM). */
public class Container {
    private String name;
    private List<ListChild> list;

    public String getName() {
        return name;
    }

    public List<ListChild> getList() {
        return list;
    }
}
