/*
 * Holds the legal-person name, certificate number, auth type, merModify value and date for one
 * request. The single constructor assigns every field, so the initial empty strings and authType 1
 * are always overwritten by the arguments.
 */
package com.ixvaza.unionpay.mine.repository.bean.request;

import java.io.Serializable;

public final class AuthRealRequest implements Serializable {

    private String legalName = ""; //法人姓名
    private String legalCerno = ""; //身份证号码
    /**
     * Because authType is a primitive int it can never be null, unlike the String fields beside
     * it.
     */
    private int authType = 1;
    private String merModify;
    /**
     * This date is kept as a plain String, and nothing here checks its format.
     */
    private String legalDate; //证件截止日期

    public AuthRealRequest(String legalName, String legalCerno, int authType, String merModify, String legalDate) {
        this.legalName=legalName;
        this.legalCerno=legalCerno;
        this.authType=authType;
        this.merModify=merModify;
        this.legalDate=legalDate;
    }

    public final int getAuthType() {
        return this.authType;
    }

    public final String getLegalCerno() {
        return this.legalCerno;
    }

    public final String getLegalDate() {
        return this.legalDate;
    }

    public final String getLegalName() {
        return this.legalName;
    }

    public final String getMerModify() {
        return this.merModify;
    }

    public final void setAuthType(int authType) {
        this.authType=authType;
    }

    public final void setLegalCerno(String legalCerno) {
        this.legalCerno=legalCerno;
    }

    public final void setLegalDate(String legalDate) {
        this.legalDate=legalDate;
    }

    public final void setLegalName(String legalName) {
        this.legalName=legalName;
    }

    public final void setMerModify(String merModify) {
        this.merModify=merModify;
    }

}
