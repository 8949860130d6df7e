/*
 * Carries a single merModify value back from a response.
 */
package com.ixvaza.unionpay.mine.repository.bean.response;

import java.io.Serializable;

public final class AuthShopResult implements Serializable {
    private String merModify;

    public final String getMerModify() {
        return this.merModify;
    }

    public final void setMerModify(String merModify) {
        this.merModify = merModify;
    }

}
