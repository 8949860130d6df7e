/*
 * Holds a card number, bank head name and bank name for one request, optionally with an auth type
 * and merModify value. Which constructor you call decides whether those last two are supplied or
 * left at their defaults.
 */
package com.ixvaza.unionpay.mine.repository.bean.request;

import java.io.Serializable;

public final class BindSettlementaCardRequest implements Serializable {
    private String bankHeadname;
    private String bankName;
    private String screenNum;
    /**
     * This default of 1 stays in place only when the three-argument constructor is used.
     */
    private int authType = 1;
    private String merModify;

    /**
     * This form leaves authType at 1 and merModify null.
     */
    public BindSettlementaCardRequest(String screenNum, String bankHeadname, String bankName) {
        this.screenNum = screenNum;
        this.bankHeadname = bankHeadname;
        this.bankName = bankName;
    }

    /**
     * screenNum comes first in both constructors, even though bankHeadname is declared first among
     * the fields. Since all three leading parameters are Strings, passing them in the wrong order
     * is not caught by the compiler.
     */
    public BindSettlementaCardRequest(String screenNum, String bankHeadname, String bankName, int authType, String merModify) {
        this.screenNum = screenNum;
        this.bankHeadname = bankHeadname;
        this.bankName = bankName;
        this.authType = authType;
        this.merModify = merModify;
    }

    public final int getAuthType() {
        return this.authType;
    }

    public final String getBankHeadname() {
        return this.bankHeadname;
    }

    public final String getBankName() {
        return this.bankName;
    }

    public final String getMerModify() {
        return this.merModify;
    }

    public final String getScreenNum() {
        return this.screenNum;
    }

    public final void setAuthType(int authType) {
        this.authType = authType;
    }

    public final void setBankHeadname(String bankHeadname) {
        this.bankHeadname = bankHeadname;
    }

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final void setMerModify(String merModify) {
        this.merModify = merModify;
    }

    public final void setScreenNum(String screenNum) {
        this.screenNum = screenNum;
    }

}
