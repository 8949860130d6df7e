/*
 * Holds one serial value, set by the constructor and replaceable through the setter, with no other
 * state.
 */
package com.ixvaza.unionpay.main.repository.bean.request;

public final class RechargeRecordDetailsRequest {

    private String serial;

    public RechargeRecordDetailsRequest(String serial) {
        this.serial = serial;
    }

    public final String getSerial() {
        return this.serial;
    }

    public final void setSerial(String serial) {
        this.serial = serial;
    }
}
