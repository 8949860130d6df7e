package com.ixvaza.unionpay.kernel.network;

/**
 * Answer of an operation; Java so that Kotlin overrides may take T or T?.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
