/*
 * Holds two switch states as Strings. There is no explicit constructor, so instances come from the
 * default constructor and are filled through the setters.
 */
package com.ixvaza.unionpay.mine.repository.bean.request;

import java.io.Serializable;

public final class SettingSwitchRequest implements Serializable {
    /**
     * Both states start as empty strings, not null, so a switch that was never set reads back as
     * "".
     */
    private String smallAmount = ""; //小额免密开关状态
    private String delayGuarantee = ""; //延时开关开关状态

    public final String getDelayGuarantee() {
        return this.delayGuarantee;
    }

    public final String getSmallAmount() {
        return this.smallAmount;
    }

    public final void setDelayGuarantee(String delayGuarantee) {
        this.delayGuarantee=delayGuarantee;
    }

    public final void setSmallAmount(String smallAmount) {
        this.smallAmount=smallAmount;
    }

}
