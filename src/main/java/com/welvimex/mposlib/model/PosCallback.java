/*
 * Callbacks for a device session. onResult carries a TransactionData, and onInfo carries a
 * DeviceConfig.
 */
package com.welvimex.mposlib.model;

public interface PosCallback {
    void onStart();
    void onConnected();
    void onDisconnected();
    void onError(int code, String desp);
    void onMessage(String msg);
    void onPrompt(String prompt);
    void onCancel();
    void onTimeout();
    void onResult(TransactionData transactionData);
    void onInfo(DeviceConfig Config);
}
