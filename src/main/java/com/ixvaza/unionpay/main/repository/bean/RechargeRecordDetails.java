package com.ixvaza.unionpay.main.repository.bean;

import java.io.Serializable;

/**
 * One phone recharge, the whole reply of the details call.
 */
public final class RechargeRecordDetails implements Serializable {
    private String money;
    private String rechargeVal;
    private String bttype;
    private String reqremark;
    private String serial;
    private String locadate;
    private String rechargeTime;

    public String getMoney() {
        return money;
    }

    public String getRechargeVal() {
        return rechargeVal;
    }

    public String getBttype() {
        return bttype;
    }

    public String getReqremark() {
        return reqremark;
    }

    public String getSerial() {
        return serial;
    }

    public String getLocadate() {
        return locadate;
    }

    public String getRechargeTime() {
        return rechargeTime;
    }
}
