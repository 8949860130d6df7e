package com.ixvaza.unionpay.common.bean;

/** TEMPORARY copy (owner WM). */
public class ListChild {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
