/*
 * Serializable request holder assembled in steps: the constructor sets the two settlement
 * integers, then four overloaded add methods each fill their own group of fields and return the
 * same instance so calls can chain. The groups do not overlap, so the order of add calls does not
 * matter. Fields that no add or setter touches keep their defaults: null for strings, 0 for type
 * and delayGuarantee. Every field also has its own setter.
 */
package com.ixvaza.unionpay.main.repository.bean.request;

import java.io.Serializable;

public final class PayRequest implements Serializable {

    private String area;
    private String businessArea;
    private String cardNo;
    private String cardSeq;
    private String cardTime;
    private String city;
    /**
     * Primitive int, never null; it belongs to no add group, so only setDelayGuarantee moves it
     * away from 0.
     */
    private int delayGuarantee;
    private String ic;
    private String input;
    private String latitude;
    private String longitude;
    private String mac;
    private String machineNum;
    private String memberType;
    private String money;
    private String phone;
    private String posNo;
    private String posSerial;
    private String province;
    private String pwd;
    /**
     * These initial zeros are always replaced, because the only constructor assigns both fields;
     * passing null there leaves them null.
     */
    private Integer settType = 0;
    private Integer settletype = 0;
    private String threeTrace;
    private String twoTrace;
    /**
     * Stays 0 unless the three-argument add that takes an Integer first, or setType, changes it.
     */
    private Integer type = 0;

    /**
     * Example chain: new PayRequest(1, 0).add(typeValue, phone, memberType).add(posNo, machineNum,
     * posSerial) builds one object, since each add returns this rather than a copy.
     */
    public PayRequest(Integer settType, Integer settletype) {
        this.settType = settType;
        this.settletype = settletype;
    }

    /**
     * Overload choice between the two three-argument adds rests on the first argument's static
     * type: an Integer picks this one and a String picks the next; a literal null first argument
     * matches both and does not compile without a cast.
     */
    public final PayRequest add(Integer type, String phone, String memberType) {
        this.type = type;
        this.phone = phone;
        this.memberType = memberType;
        return this;
    }

    /**
     * All three parameters are Strings, so swapping posNo and machineNum still compiles; values
     * are stored exactly as given.
     */
    public final PayRequest add(String posNo, String machineNum, String posSerial) {
        this.posNo = posNo;
        this.machineNum = machineNum;
        this.posSerial = posSerial;
        return this;
    }

    /**
     * The order is province, city, area, businessArea, longitude, latitude, the same as
     * CloudPayInfoRequest.add, so the same location values can be passed in the same order; null
     * arguments clear the matching fields.
     */
    public final PayRequest add(String province, String city, String area, String businessArea, String longitude, String latitude) {
        this.province = province;
        this.city = city;
        this.area = area;
        this.businessArea = businessArea;
        this.longitude = longitude;
        this.latitude = latitude;
        return this;
    }

    /**
     * Ten String parameters fill the amount and card fields in one call; because they all share
     * one type, only position tells them apart, and each call overwrites all ten, including with
     * null.
     */
    public final PayRequest add(String money, String cardNo, String cardTime, String cardSeq, String twoTrace, String threeTrace, String ic, String input, String pwd, String mac) {
        this.money = money;
        this.cardNo = cardNo;
        this.cardTime = cardTime;
        this.cardSeq = cardSeq;
        this.twoTrace = twoTrace;
        this.threeTrace = threeTrace;
        this.ic = ic;
        this.input = input;
        this.pwd = pwd;
        this.mac = mac;
        return this;
    }

    public final String getArea() {
        return this.area;
    }

    public final String getBusinessArea() {
        return this.businessArea;
    }

    public final String getCardNo() {
        return this.cardNo;
    }

    public final String getCardSeq() {
        return this.cardSeq;
    }

    public final String getCardTime() {
        return this.cardTime;
    }

    public final String getCity() {
        return this.city;
    }

    public final int getDelayGuarantee() {
        return this.delayGuarantee;
    }

    public final String getIc() {
        return this.ic;
    }

    public final String getInput() {
        return this.input;
    }

    public final String getLatitude() {
        return this.latitude;
    }

    public final String getLongitude() {
        return this.longitude;
    }

    public final String getMac() {
        return this.mac;
    }

    public final String getMachineNum() {
        return this.machineNum;
    }

    public final String getMemberType() {
        return this.memberType;
    }

    public final String getMoney() {
        return this.money;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getPosNo() {
        return this.posNo;
    }

    public final String getPosSerial() {
        return this.posSerial;
    }

    public final String getProvince() {
        return this.province;
    }

    public final String getPwd() {
        return this.pwd;
    }

    public final Integer getSettType() {
        return this.settType;
    }

    public final Integer getSettletype() {
        return this.settletype;
    }

    public final String getThreeTrace() {
        return this.threeTrace;
    }

    public final String getTwoTrace() {
        return this.twoTrace;
    }

    public final Integer getType() {
        return this.type;
    }

    public final void setArea(String area) {
        this.area = area;
    }

    public final void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }

    public final void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public final void setCardSeq(String cardSeq) {
        this.cardSeq = cardSeq;
    }

    public final void setCardTime(String cardTime) {
        this.cardTime = cardTime;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setDelayGuarantee(int delayGuarantee) {
        this.delayGuarantee = delayGuarantee;
    }

    public final void setIc(String ic) {
        this.ic = ic;
    }

    public final void setInput(String input) {
        this.input = input;
    }

    public final void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public final void setMac(String mac) {
        this.mac = mac;
    }

    public final void setMachineNum(String machineNum) {
        this.machineNum = machineNum;
    }

    public final void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public final void setMoney(String money) {
        this.money = money;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final void setPosNo(String posNo) {
        this.posNo = posNo;
    }

    public final void setPosSerial(String posSerial) {
        this.posSerial = posSerial;
    }

    public final void setProvince(String province) {
        this.province = province;
    }

    public final void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Apart from the constructor, these setters are the only way to change settType or settletype;
     * no add touches either field.
     */
    public final void setSettType(Integer settType) {
        this.settType = settType;
    }

    public final void setSettletype(Integer settletype) {
        this.settletype = settletype;
    }

    public final void setThreeTrace(String threeTrace) {
        this.threeTrace = threeTrace;
    }

    public final void setTwoTrace(String twoTrace) {
        this.twoTrace = twoTrace;
    }

    public final void setType(Integer type) {
        this.type = type;
    }
}
