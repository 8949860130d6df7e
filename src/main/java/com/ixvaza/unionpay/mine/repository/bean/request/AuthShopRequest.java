/*
 * Holds a shop's name, address, auth type, area code and the merArea, indCategory and indMcc
 * values for one request. The only constructor assigns all seven fields from its arguments, so the
 * field initializers never survive construction. After construction each value can be replaced
 * through its setter.
 */
package com.ixvaza.unionpay.mine.repository.bean.request;

import java.io.Serializable;

public final class AuthShopRequest implements Serializable {
    private String merName = ""; //商户简称
    private String merAddress = ""; //详细地址
    /**
     * The value 1 here is only an initializer; the constructor always overwrites it.
     */
    private int authType = 1;
    private String merCode; //经营区域码
    /**
     * These three fields share one declaration but are independent values, and each has its own
     * getter and setter.
     */
    private String merArea, indCategory, indMcc;

    /**
     * All seven values are assigned by position, and six of them are Strings. Swapping merCode and
     * merArea, or indCategory and indMcc, compiles without error and silently stores the values in
     * the wrong fields.
     */
    public AuthShopRequest(String merName, String merAddress, int authType, String merCode, String merArea, String indCategory, String indMcc) {
        this.merName = merName;
        this.merAddress = merAddress;
        this.authType = authType;
        this.merCode = merCode;
        this.merArea = merArea;
        this.indCategory = indCategory;
        this.indMcc = indMcc;
    }

    public final int getAuthType() {
        return this.authType;
    }

    public final String getIndCategory() {
        return this.indCategory;
    }

    public final String getIndMcc() {
        return this.indMcc;
    }

    public final String getMerAddress() {
        return this.merAddress;
    }

    public final String getMerArea() {
        return this.merArea;
    }

    public final String getMerCode() {
        return this.merCode;
    }

    public final String getMerName() {
        return this.merName;
    }

    public final void setAuthType(int authType) {
        this.authType = authType;
    }

    public final void setIndCategory(String indCategory) {
        this.indCategory = indCategory;
    }

    public final void setIndMcc(String indMcc) {
        this.indMcc = indMcc;
    }

    public final void setMerAddress(String merAddress) {
        this.merAddress = merAddress;
    }

    public final void setMerArea(String merArea) {
        this.merArea = merArea;
    }

    public final void setMerCode(String merCode) {
        this.merCode = merCode;
    }

    public final void setMerName(String merName) {
        this.merName = merName;
    }

}
