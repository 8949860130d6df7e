/*
 * Wraps a single fineClass value for a request. It is set through the constructor and can be
 * replaced with the setter.
 */
package com.ixvaza.unionpay.mine.repository.bean.request;

import java.io.Serializable;

public final class LifeListRequest implements Serializable {
    private String fineClass;

    public LifeListRequest(String fineClass) {
        this.fineClass = fineClass;
    }

    public final String getFineClass() {
        return this.fineClass;
    }

    public final void setFineClass(String fineClass) {
        this.fineClass = fineClass;
    }

}
