/*
 * One phone recharge record held as read-only strings. Being Serializable, it can be put in an
 * Intent or a Bundle as is.
 */
package com.ixvaza.unionpay.main.repository.bean;

import java.io.Serializable;

/**
 * One phone recharge in the list; serial opens its details.
 */
public final class RechargeRecord implements Serializable {
    /**
     * Without setters or a constructor, only reflective parsing or deserialization fills these
     * fields.
     */
    private String locadate;
    private String rechargeVal;
    /**
     * money is kept as text, as the server sends it, not as a number.
     */
    private String money;
    private String serial;

    public String getLocadate() {
        return locadate;
    }

    public String getRechargeVal() {
        return rechargeVal;
    }

    public String getMoney() {
        return money;
    }

    public String getSerial() {
        return serial;
    }
}
