/*
 * Serializable request that pairs a type with a transaction serial; the constructor sets both
 * together and stores them as given.
 */
package com.ixvaza.unionpay.main.repository.bean.request;

import java.io.Serializable;

public final class TradeDetailedRequest implements Serializable {

    //serial:交易的序列号
    private String serial;
    private Integer type;

    /**
     * Arguments come type first, then serial, the reverse of the order the fields are declared in.
     */
    public TradeDetailedRequest(Integer type, String serial) {
        this.type = type;
        this.serial = serial;
    }

    public final String getSerial() {
        return this.serial;
    }

    public final Integer getType() {
        return this.type;
    }

    public final void setSerial(String serial) {
        this.serial = serial;
    }

    public final void setType(Integer type) {
        this.type = type;
    }
}
