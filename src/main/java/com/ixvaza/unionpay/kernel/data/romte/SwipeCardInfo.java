/*
 * Serializable holder for the values gathered during one card swipe, passed around through plain
 * getters and setters: card number, track data, PIN block, MAC, terminal numbers, amount and error
 * text. On a fresh instance every String field is null and swipeState is 0. cleanData resets every
 * field so the same instance can be reused for the next swipe.
 */
package com.ixvaza.unionpay.kernel.data.romte;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding or
 * removing fields changes it, and older serialized instances then fail to deserialize.
 */
public class SwipeCardInfo implements Serializable {
    /**
     * 0 is both the initial value and the value cleanData restores; this class defines no other
     * state values.
     */
    private int swipeState = 0;
    private String pinblock;
    private String cardnum;
    private String track2;
    private String track3;
    /**
     * Stored as an opaque string; this class does no parsing or validation of any field.
     */
    private String data55;
    //服务码
    private String servercode;
    //流水编号
    private String seriaNo;
    //过期时间
    private String cardExpire;
    private String mac;
    private String posno;
    private String termBn;
    /**
     * The amount is kept as a String, so formatting and numeric conversion are left to the code
     * that sets and reads it.
     */
    private String money;
    //手机号
    private String phoneNum;
    //还款编号
    private String repayNum;
    //QQ号
    private String QQNum;
    private String userno;
    //交易类型
    private String postype;
    /**
     * Separate from seriaNo; the two serial fields are set, read and cleared independently.
     */
    private String seriaNo21;
    //错误信息
    private String errorMsg;

    /**
     * Like every String getter here, this returns null on a fresh instance until something is set,
     * and "" after cleanData.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getSeriaNo21() {
        return seriaNo21;
    }

    public void setSeriaNo21(String seriaNo21) {
        this.seriaNo21 = seriaNo21;
    }

    public String getPostype() {
        return postype;
    }

    public void setPostype(String postype) {
        this.postype = postype;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getQQNum() {
        return QQNum;
    }

    public void setQQNum(String QQNum) {
        this.QQNum = QQNum;
    }

    public String getRepayNum() {
        return repayNum;
    }

    public void setRepayNum(String repayNum) {
        this.repayNum = repayNum;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPosno() {
        return posno;
    }

    public void setPosno(String posno) {
        this.posno = posno;
    }

    public String getTermBn() {
        return termBn;
    }

    public void setTermBn(String termBn) {
        this.termBn = termBn;
    }

    public String getServercode() {
        return servercode;
    }

    public void setServercode(String servercode) {
        this.servercode = servercode;
    }

    public String getSeriaNo() {
        return seriaNo;
    }

    public void setSeriaNo(String seriaNo) {
        this.seriaNo = seriaNo;
    }

    public String getData55() {
        return data55;
    }

    public void setData55(String data55) {
        this.data55 = data55;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPinblock() {
        return pinblock;
    }

    public void setPinblock(String pinblock) {
        this.pinblock = pinblock;
    }

    public int getSwipeState() {
        return swipeState;
    }

    public void setSwipeState(int swipeState) {
        this.swipeState = swipeState;
    }

    public String getCardExpire() {
        return cardExpire;
    }

    public void setCardExpire(String cardExpire) {
        this.cardExpire = cardExpire;
    }

    /**
     * Sets every String field to "" rather than null, so after a reset getters return empty
     * strings where a fresh instance returns null. Code that tests for null to detect unset data
     * will therefore treat a cleared instance differently from a new one. swipeState goes back to
     * 0, matching its initial value.
     */
    public void cleanData(){
        swipeState = 0;
        pinblock = "";
        cardnum = "";
        track2 = "";
        track3 = "";
        data55 = "";
        servercode = "";
        seriaNo = "";
        cardExpire = "";
        mac = "";
        posno = "";
        termBn = "";
        money = "";
        phoneNum = "";
        repayNum = "";
        QQNum = "";
        userno = "";
        postype = "";
        seriaNo21 = "";
        errorMsg = "";
    }
}
