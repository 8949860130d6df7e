/*
 * Holds the text fields from an identity card recognition result: address, birth, expiry date, ID
 * number, issuing authority, name, nation and sex. Every value is a String and passes through
 * unchanged, so dates are not parsed here.
 */
package com.ixvaza.unionpay.mine.repository.bean.response;

import java.io.Serializable;

public final class IdCardOCRResult implements Serializable {
    /**
     * Field names start with a capital letter while the getters and setters follow normal casing.
     * Code that maps by field name sees Address, IDNum and so on, so renaming these fields changes
     * that mapping.
     */
    private String Address;
    private String Birth;
    private String ExpiryDate;
    private String IDNum;
    private String IssueAuthority;
    private String Name;
    private String Nation;
    private String Sex;

    public final String getAddress() {
        return this.Address;
    }

    public final String getBirth() {
        return this.Birth;
    }

    public final String getExpiryDate() {
        return this.ExpiryDate;
    }

    public final String getIDNum() {
        return this.IDNum;
    }

    public final String getIssueAuthority() {
        return this.IssueAuthority;
    }

    public final String getName() {
        return this.Name;
    }

    public final String getNation() {
        return this.Nation;
    }

    public final String getSex() {
        return this.Sex;
    }

    public final void setAddress(String address) {
        this.Address=address;
    }

    public final void setBirth(String birth) {
        this.Birth=birth;
    }

    public final void setExpiryDate(String expiryDate) {
        this.ExpiryDate=expiryDate;
    }

    public final void setIDNum(String idNum) {
        this.IDNum=idNum;
    }

    public final void setIssueAuthority(String issueAuthority) {
        this.IssueAuthority=issueAuthority;
    }

    public final void setName(String name) {
        this.Name=name;
    }

    public final void setNation(String nation) {
        this.Nation=nation;
    }

    public final void setSex(String sex) {
        this.Sex=sex;
    }

}
