/*
 * Receives the results the device service reports. Each operation reports success through its own
 * method and failure through onError with a numeric code and a message, while card reads deliver a
 * string map.
 */
package com.ixvaza.unionpay.kernel.callback.newland;

import com.newland.mtype.DeviceInfo;

import java.util.Map;

public interface NewlandCallback {
    void onConnected();
    void onDisconnected();
    void onKeysLoaded();    //密钥注入
    void onCardReadStart();
    void onCardReadStop();
    void onError(int errCode, String errMsg);
    void onDeviceInfo(DeviceInfo deviceInfo);
    void onPinEntered(String pin);
    void onMacCalculated(String mac);
    void onCardData(Map<String, String> cardData);
}
