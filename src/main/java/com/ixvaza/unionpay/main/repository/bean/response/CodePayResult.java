package com.ixvaza.unionpay.main.repository.bean.response;

import java.io.Serializable;

/**
 * 二维码收款结果: the code's address.
 */
public final class CodePayResult implements Serializable {

    private String payUrl;

    public String getPayUrl() {
        return payUrl;
    }
}
