/*
 * Holds membership data: a buyingPower count, five String values (money, rate, ReceiveVip,
 * VipRenew, vipStatus) and a list of OpenMember options. Apart from buyingPower, every field is
 * null until it is set.
 */
package com.ixvaza.unionpay.mine.repository.bean.response;

import com.ixvaza.unionpay.mine.repository.bean.OpenMember;

import java.io.Serializable;
import java.util.List;

public final class MemberResult implements Serializable {
    /**
     * The field starts at 0, but it is a boxed Integer, so setBuyingPower(null) stores null, and
     * unboxing that value would throw.
     */
    private Integer buyingPower = 0; //超能宝购买次数
    /**
     * ReceiveVip and VipRenew keep a leading capital in their field names while their accessors
     * use normal casing, so name-based mapping sees the capitalized form.
     */
    private String money, rate, ReceiveVip, VipRenew, vipStatus;
    private List<OpenMember> moneyList;

    public final Integer getBuyingPower() {
        return this.buyingPower;
    }

    public final String getMoney() {
        return this.money;
    }

    public final List<OpenMember> getMoneyList() {
        return this.moneyList;
    }

    public final String getRate() {
        return this.rate;
    }

    public final String getReceiveVip() {
        return this.ReceiveVip;
    }

    public final String getVipRenew() {
        return this.VipRenew;
    }

    public final String getVipStatus() {
        return this.vipStatus;
    }

    public final void setBuyingPower(Integer buyingPower) {
        this.buyingPower=buyingPower;
    }

    public final void setMoney(String money) {
        this.money=money;
    }

    public final void setMoneyList(List<OpenMember> moneyList) {
        this.moneyList=moneyList;
    }

    public final void setRate(String rate) {
        this.rate=rate;
    }

    public final void setReceiveVip(String receiveVip) {
        this.ReceiveVip=receiveVip;
    }

    public final void setVipRenew(String vipRenew) {
        this.VipRenew=vipRenew;
    }

    public final void setVipStatus(String vipStatus) {
        this.vipStatus=vipStatus;
    }

}
