/*
 * Callbacks the app implements to receive card reader events; DQSwiperController's bridge listener
 * calls each one with its arguments unchanged. onReturnDeviceInfo, onUpdateMasterKey and
 * onUpdateWorkingKey always arrive on the main thread, while the others arrive on whichever thread
 * the underlying SwiperController reports from.
 */
package com.melvelia.mpossdk;

import com.melvelia.mposbasesdk.dq.BleDevice;

import java.util.List;
import java.util.Map;

public interface DQSwiperControllerListener {
    void onBackMposHome(boolean isBack);

    void onBatteryElectricity(String batteryElectricity);

    void onDetectedCard(int type);

    void onDevQrcode(boolean isSuccess);

    void onDeviceConnected();

    void onDeviceConnectedFailed();

    void onDeviceDisconnected();

    void onDeviceListRefresh(List<BleDevice> deviceList);

    void onDeviceScanStopped();

    void onDeviceScanning();

    void onEncryptPin(String pinBlock);

    void onEncryptionData(String maskTrack2, String maskTrack3, String pan, String cardSequenceNumber, String track2SequenceNumber);

    /**
     * Never receives error id 1012, which the bridge filters out.
     */
    void onError(int errid);

    void onNeedInsertICCard();

    void onOTAProgress(float progress);

    void onPBOCSecondResult(String result);

    void onPinMac(String pinStr, String macStr);

    void onPressCancelKey();

    void onReturnCardInfo(Map<String, String> info);

    void onReturnDeviceInfo(Map<String, String> deviceInfos);

    void onSetBleName(boolean isSuccess);

    void onSetPinpadID(boolean isResult);

    void onSetSN(boolean isSuccess);

    void onTimeout();

    void onUpdateMasterKey(boolean isResult);

    void onUpdateWorkingKey(boolean isResult);

    void onWaitingForCardSwipe();
}
