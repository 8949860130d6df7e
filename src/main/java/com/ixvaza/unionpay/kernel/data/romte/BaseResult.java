package com.ixvaza.unionpay.kernel.data.romte;

import java.io.Serializable;

/**
 * The envelope of every server reply: {code, msg, data}. Code 200 is success.
 */
public class BaseResult implements Serializable {

    /**
     * Any other code makes ApiClient raise ResponseException.
     */
    public static final int SUCCESS = 200;

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
