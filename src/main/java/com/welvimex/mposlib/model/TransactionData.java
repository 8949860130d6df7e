/*
 * Every field starts as null, or 0 for type, until its setter runs. No setter checks or transforms
 * its argument, and each getter returns the stored value as is. The String fields are immutable,
 * so a stored value cannot be changed later through the caller's reference.
 */
package com.welvimex.mposlib.model;

/**
 * Plain holder for one card read. Terminal serial and app version are write-only here.
 */
public class TransactionData {

    /**
     * Plain int with no range enforced here; its meaning comes from whoever fills it.
     */
    private int type;
    private String cardNumber;
    private String track1;
    private String track2;
    private String track3;
    private String pin;
    private String ksn;
    private String random;
    /**
     * IC data is kept as a single String with no parsing or length check.
     */
    private String iccData;
    private String terminalSn;
    private String appVersion;
    /**
     * Stored exactly as given; no date format is checked.
     */
    private String expired;
    /**
     * Kept as a String rather than a number, so leading zeros survive; "001" stays "001".
     */
    private String cardSequenceNumber;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getIccData() {
        return iccData;
    }

    public void setIccData(String iccData) {
        this.iccData = iccData;
    }

    public void setTerminalSn(String terminalSn) {
        this.terminalSn = terminalSn;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

}
