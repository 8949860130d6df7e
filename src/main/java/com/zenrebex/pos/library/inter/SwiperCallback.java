/*
 * Receives every outcome of SwipeController. Calls routed through SwipeHandler arrive on its
 * Looper thread. Those made inside synchronous controller methods, such as the checks in getMac or
 * onTransactionStart in startPos, arrive on the caller's thread.
 */
package com.zenrebex.pos.library.inter;

import java.util.List;
import java.util.Map;

public interface SwiperCallback {
    void onCardType(AFCardType cardType);

    void onCardData(int cardReadingMode, Map<String, String> decodeMap, String cardTrackData);

    void onDataResult(String macResult);

    void onDevicesFound(List<AFDevice> devices);

    void onDeviceInfo(Map<String, String> device);

    void onSignature(String signature);

    void onError(int error);

    void onConnectFailed();

    void onPinBlock(Map<String, String> pinBlockMap);

    void onDisconnected();

    void onStatusCode(int code);

    void onConnected();

    void onTransactionStart();

    void onTrackData(Map<String, String> tlvTrackMap);

    void onCancelled();

    void onResponse();

    void onNotReady();

    void onScanOver();

    void onTimeout();

    void onSwipeCancelled();
}
