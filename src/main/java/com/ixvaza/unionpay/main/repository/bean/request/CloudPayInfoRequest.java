/*
 * Serializable request holder with two construction paths: one takes a phone and an amount,
 * derives type from whether the phone is empty, and copies location from SettingPreference; the
 * other sets only serial and payResult, leaving every other field null. add overwrites the six
 * location fields together, and setters change single fields afterwards.
 */
package com.ixvaza.unionpay.main.repository.bean.request;

import com.ixvaza.unionpay.component.util.ValidateUtils;
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference;

import java.io.Serializable;

public final class CloudPayInfoRequest implements Serializable {

    private String area;
    private String businessArea;
    private String city;
    private String latitude;
    private String longitude;
    private String money;
    private String payResult;
    private String province;
    private String rechargePhone;
    private String serial;
    private Integer type;

    /**
     * Location is read from SettingPreference once, at construction, so later preference changes
     * do not reach an existing instance.
     */
    public CloudPayInfoRequest(String rechargePhone, String money) {
        this.rechargePhone = rechargePhone;
        this.money = money;
        // isEmpty2 decides the type: when it reports rechargePhone empty the request gets type 2,
        // otherwise 3, so this constructor never leaves type null.
        this.type = Integer.valueOf(ValidateUtils.isEmpty2((Object) rechargePhone) ? 2 : 3);
        // The argument order maps the district into area and the stored address into businessArea,
        // matching add's parameter order.
        add(SettingPreference.getProvince(), SettingPreference.getCity(), SettingPreference.getDistrict(),
                SettingPreference.getAddress(), SettingPreference.getLongitude(), SettingPreference.getLatitude());
    }

    /**
     * Without the boolean third argument, a call with two strings resolves to the other
     * constructor instead of this one.
     */
    public CloudPayInfoRequest(String serial, String payResult, boolean z) {
        this.serial = serial;
        this.payResult = payResult;
    }

    /**
     * Overwrites all six location fields at once, so a null argument clears that field; every
     * parameter is a String, so a swap compiles and must be avoided by keeping this order.
     */
    public final void add(String province, String city, String area, String businessArea, String longitude, String latitude) {
        this.province = province;
        this.city = city;
        this.area = area;
        this.businessArea = businessArea;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public final String getArea() {
        return this.area;
    }

    public final String getBusinessArea() {
        return this.businessArea;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getLatitude() {
        return this.latitude;
    }

    public final String getLongitude() {
        return this.longitude;
    }

    public final String getMoney() {
        return this.money;
    }

    public final String getPayResult() {
        return this.payResult;
    }

    public final String getProvince() {
        return this.province;
    }

    public final String getRechargePhone() {
        return this.rechargePhone;
    }

    public final String getSerial() {
        return this.serial;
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

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public final void setMoney(String money) {
        this.money = money;
    }

    public final void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public final void setProvince(String province) {
        this.province = province;
    }

    public final void setRechargePhone(String rechargePhone) {
        this.rechargePhone = rechargePhone;
    }

    public final void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Setting type directly bypasses the 2-or-3 rule that the phone-based constructor applies.
     */
    public final void setType(Integer type) {
        this.type = type;
    }
}
