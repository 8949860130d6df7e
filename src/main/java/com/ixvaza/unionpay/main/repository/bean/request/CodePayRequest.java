/*
 * Serializable holder for a code-based payment request whose single constructor sets all five
 * fields, boxing the int type into an Integer; setters can replace any of them later.
 */
package com.ixvaza.unionpay.main.repository.bean.request;

import java.io.Serializable;

public final class CodePayRequest implements Serializable {

    private String authcode;                     //支付条码
    private String bttype;
    private String money;                    //交易金额
    private String reqremark;
    /**
     * Declared as Integer rather than int, so setType(null) is accepted even though the
     * constructor always stores a value.
     */
    private Integer type;

    /**
     * Parameter order differs from field order: money, reqremark, authcode, bttype, then type;
     * four are Strings, so swapped arguments still compile.
     */
    public CodePayRequest(String money, String reqremark, String authcode, String bttype, int type) {
        this.money = money;
        this.reqremark = reqremark;
        this.authcode = authcode;
        this.bttype = bttype;
        this.type = Integer.valueOf(type);
    }

    public final String getAuthcode() {
        return this.authcode;
    }

    public final String getBttype() {
        return this.bttype;
    }

    public final String getMoney() {
        return this.money;
    }

    public final String getReqremark() {
        return this.reqremark;
    }

    public final Integer getType() {
        return this.type;
    }

    public final void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public final void setBttype(String bttype) {
        this.bttype = bttype;
    }

    public final void setMoney(String money) {
        this.money = money;
    }

    public final void setReqremark(String reqremark) {
        this.reqremark = reqremark;
    }

    public final void setType(Integer type) {
        this.type = type;
    }
}
