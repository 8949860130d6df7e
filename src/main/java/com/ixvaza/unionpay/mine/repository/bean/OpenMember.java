package com.ixvaza.unionpay.mine.repository.bean;

import java.io.Serializable;

/** A membership plan on sale. Java: callers use getMoney()/getMemberType(). */
public class OpenMember implements Serializable {
    private String memberType;
    private String name;
    /**
     * Price as text from the server; parse it before any arithmetic.
     */
    private String money;

    public String getMemberType() {
        return memberType;
    }

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }
}
