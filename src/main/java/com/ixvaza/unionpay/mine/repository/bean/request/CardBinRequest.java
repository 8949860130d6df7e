/*
 * Wraps a single card number, screenNum, for a request. It is set by the constructor and can be
 * replaced later through the setter.
 */
package com.ixvaza.unionpay.mine.repository.bean.request;

import java.io.Serializable;

public final class CardBinRequest implements Serializable {
    private String screenNum;

    public CardBinRequest(String screenNum) {
        this.screenNum = screenNum;
    }

    public final String getScreenNum() {
        return this.screenNum;
    }

    public final void setScreenNum(String screenNum) {
        this.screenNum = screenNum;
    }

}
