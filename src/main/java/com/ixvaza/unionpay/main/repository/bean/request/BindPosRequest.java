/*
 * Plain serializable holder for five string values used as a request body; with only the implicit
 * no-argument constructor, every field starts null and is filled solely through its setters, which
 * store the given reference unchanged and return nothing, so calls cannot chain.
 */
package com.ixvaza.unionpay.main.repository.bean.request;

import java.io.Serializable;

public final class BindPosRequest implements Serializable {

    private String data;

    /**
     * 调POS返回机具号
     */
    private String machineNum;

    private String name;

    /**
     * 调POS返回二维码
     */
    private String qRCode;

    /**
     * No signing happens here; whatever string the caller sets is stored and returned as is, with
     * no check against the other fields.
     */
    private String sign;

    public final String getData() {
        return this.data;
    }

    public final String getMachineNum() {
        return this.machineNum;
    }

    public final String getName() {
        return this.name;
    }

    public final String getQRCode() {
        return this.qRCode;
    }

    public final String getSign() {
        return this.sign;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final void setMachineNum(String machineNum) {
        this.machineNum = machineNum;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setQRCode(String qRCode) {
        this.qRCode = qRCode;
    }

    public final void setSign(String sign) {
        this.sign = sign;
    }
}
