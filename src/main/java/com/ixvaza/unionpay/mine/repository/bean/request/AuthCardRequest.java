/*
 * Holds the identity and card values sent together in one request, plus an optional code. Under
 * Gson the code field is written and read under the key smsCode, while every other field uses its
 * own name. The two constructors differ only in whether code is set; with the shorter one it stays
 * null until setCode is called.
 */
package com.ixvaza.unionpay.mine.repository.bean.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class AuthCardRequest implements Serializable {

    private String idnumber; //身份证
    private String screenName; //结算银行卡姓名
    private String screenNum; //结算银行卡
    /**
     * Renaming the Java field leaves the serialized key unchanged; changing the annotation value
     * changes the key.
     */
    @SerializedName("smsCode")
    private String code;
    private String resphone; //预留手机号码

    /**
     * The arguments come in the order screenName, idnumber, screenNum, resphone, which is not the
     * field order above. Because all four are Strings, passing them in the wrong order still
     * compiles.
     */
    public AuthCardRequest(String screenName, String idnumber, String screenNum, String resphone) {
        this.screenName=screenName;
        this.screenNum=screenNum;
        this.idnumber=idnumber;
        this.resphone=resphone;
    }

    /**
     * This is the same as the four-argument form, with the code added last.
     */
    public AuthCardRequest(String screenName, String idnumber, String screenNum, String resphone, String code) {
        this.screenName=screenName;
        this.screenNum=screenNum;
        this.idnumber=idnumber;
        this.resphone=resphone;
        this.code=code;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getIdnumber() {
        return this.idnumber;
    }

    public final String getResphone() {
        return this.resphone;
    }

    public final String getScreenName() {
        return this.screenName;
    }

    public final String getScreenNum() {
        return this.screenNum;
    }

    public final void setCode(String code) {
        this.code=code;
    }

    public final void setIdnumber(String idnumber) {
        this.idnumber=idnumber;
    }

    public final void setResphone(String resphone) {
        this.resphone=resphone;
    }

    public final void setScreenName(String screenName) {
        this.screenName=screenName;
    }

    public final void setScreenNum(String screenNum) {
        this.screenNum=screenNum;
    }

}
