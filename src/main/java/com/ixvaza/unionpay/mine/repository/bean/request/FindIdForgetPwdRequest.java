/*
 * Unlike the other request classes shown, this one is neither final nor Serializable and declares
 * no constructor. It is therefore built empty through the default constructor and filled with
 * setters, and any field left unset stays null.
 */
package com.ixvaza.unionpay.mine.repository.bean.request;

public class FindIdForgetPwdRequest {


    private String screenNum;
    private String legalCerno;
    private String linkPhone;
    private String pwd;

    public String getLegalCerno() {
        return legalCerno;
    }

    public String getLinkPhone() {
        return linkPhone;
    }

    public String getPwd() {
        return pwd;
    }

    public String getScreenNum() {
        return screenNum;
    }

    public void setLegalCerno(String legalCerno) {
        this.legalCerno = legalCerno;
    }

    public void setLinkPhone(String linkPhone) {
        this.linkPhone = linkPhone;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setScreenNum(String screenNum) {
        this.screenNum = screenNum;
    }
}
