package com.ixvaza.unionpay.kernel.network;

import com.ixvaza.unionpay.kernel.data.romte.BaseResult;

/**
 * A reply whose code is not success; the message is the server's msg.
 */
public class ResponseException extends RuntimeException {

    private final BaseResult baseResult;

    public ResponseException(BaseResult baseResult) {
        // The server's msg becomes getMessage(), so a log shows why the call was refused.
        super(baseResult.getMsg());
        this.baseResult = baseResult;
    }

    public BaseResult getBaseResult() {
        return baseResult;
    }
}
