/*
 * Wraps a single merno value for a request. It is set through the constructor and can be replaced
 * later with the setter.
 */
package com.ixvaza.unionpay.mine.repository.bean.request;

import java.io.Serializable;

public final class BusinessInfoRequest implements Serializable {
    private String merno;

    public BusinessInfoRequest(String merno) {
        this.merno = merno;
    }

    public final String getMerno() {
        return this.merno;
    }

    public final void setMerno(String merno) {
        this.merno = merno;
    }

}
