package com.ixvaza.unionpay.main.repository.bean;

import java.io.Serializable;

/**
 * One row of the trade list. The title is isysfVal or else bttype, the state statusVal or else
 * status, the time locadate or else locatime; serial opens the trade's details.
 */
public final class TradeRecord implements Serializable {
    private String icon;
    private String isysfVal;
    private String bttype;
    private String statusVal;
    private String status;
    private String money;
    private String locadate;
    private String locatime;
    private String serial;

    public String getIcon() {
        return icon;
    }

    public String getIsysfVal() {
        return isysfVal;
    }

    public String getBttype() {
        return bttype;
    }

    public String getStatusVal() {
        return statusVal;
    }

    public String getStatus() {
        return status;
    }

    public String getMoney() {
        return money;
    }

    public String getLocadate() {
        return locadate;
    }

    public String getLocatime() {
        return locatime;
    }

    public String getSerial() {
        return serial;
    }
}
