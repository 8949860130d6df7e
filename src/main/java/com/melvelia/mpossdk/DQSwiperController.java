/*
 * Gives the app a single controller for a Bluetooth card reader by wrapping one shared
 * SwiperController. getInstance builds the wrapper and the SwiperController lazily, applies
 * ConfigCustomize parameters once and refreshes the context on every call. The command methods
 * forward to SwiperController, converting only the amount in startSwiper. Events come back through
 * swiperControllerListener, which setDQSwiperControllerListener registers and which relays each
 * event to the app's DQSwiperControllerListener, dropping a few and moving three onto the main
 * thread.
 */
package com.melvelia.mpossdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvelia.mposbasesdk.dq.BleDevice;
import com.melvelia.mposbasesdk.dq.ParamProperties;
import com.melvelia.mposbasesdk.dq.SwiperController;
import com.melvelia.mposbasesdk.dq.SwiperControllerListener;
import com.melvelia.mposbasesdk.dq.TransType;
import com.melvelia.mposbasesdk.utils.LogUtils;
import com.melvelia.mpossdk.customize.ConfigCustomize;

import java.util.List;
import java.util.Map;

/**
 *  蓝牙设备控制类
 */
public class DQSwiperController {
    /**声明类*/
    private static DQSwiperController dqSwiperController;
    /**
     * Static, so one reader connection is shared by every caller of getInstance.
     */
    private static SwiperController swiperController;
    /**定义回调*/
    private DQSwiperControllerListener dqSwiperControllerListener;
    /**定义成员回调*/
    private SwiperControllerListener swiperControllerListener = new SwiperControllerListener() {
        // Every forward dereferences dqSwiperControllerListener, which stays null until
        // setDQSwiperControllerListener runs, so a callback arriving before that throws
        // NullPointerException.
        @Override
        public void onBackMposHome(boolean isBack) {
            dqSwiperControllerListener.onBackMposHome(isBack);
        }

        @Override
        public void onBatteryElectricity(String batteryElectricity) {
            dqSwiperControllerListener.onBatteryElectricity(batteryElectricity);
        }

        @Override
        public void onDetectedCard(int type) {
            dqSwiperControllerListener.onDetectedCard(type);
        }

        @Override
        public void onDevQrcode(boolean isSuccess) {
            dqSwiperControllerListener.onDevQrcode(isSuccess);
        }

        @Override
        public void onDeviceConnected() {
            dqSwiperControllerListener.onDeviceConnected();
        }

        @Override
        public void onDeviceConnectedFailed() {
            dqSwiperControllerListener.onDeviceConnectedFailed();
        }

        @Override
        public void onDeviceDisconnected() {
            dqSwiperControllerListener.onDeviceDisconnected();
        }

        @Override
        public void onDeviceListRefresh(List<BleDevice> deviceList) {
            dqSwiperControllerListener.onDeviceListRefresh(deviceList);
        }

        @Override
        public void onDeviceScanStopped() {
            dqSwiperControllerListener.onDeviceScanStopped();
        }

        @Override
        public void onDeviceScanning() {
            dqSwiperControllerListener.onDeviceScanning();
        }

        @Override
        public void onEncryptPin(String pinBlock) {
            dqSwiperControllerListener.onEncryptPin(pinBlock);
        }

        @Override
        public void onEncryptionData(String maskTrack2, String maskTrack3, String pan, String cardSequenceNumber, String track2SequenceNumber) {
            dqSwiperControllerListener.onEncryptionData(maskTrack2, maskTrack3, pan, cardSequenceNumber, track2SequenceNumber);
        }

        @Override
        public void onError(int errid) {
            // Error id 1012 is swallowed here and never reaches the app; every other id passes
            // through.
            if (errid == 1012) {
                return;
            }
            dqSwiperControllerListener.onError(errid);
        }

        // Serial number reports stop here because DQSwiperControllerListener has no matching
        // callback.
        @Override
        public void onGetSN(String deviceSN) {
        }

        @Override
        public void onNeedInsertICCard() {
            dqSwiperControllerListener.onNeedInsertICCard();
        }

        @Override
        public void onOTAProgress(float progress) {
            dqSwiperControllerListener.onOTAProgress(progress);
        }

        @Override
        public void onPBOCSecondResult(String result) {
            dqSwiperControllerListener.onPBOCSecondResult(result);
        }

        @Override
        public void onPinMac(String pinStr, String macStr) {
            dqSwiperControllerListener.onPinMac(pinStr, macStr);
        }

        @Override
        public void onPressCancelKey() {
            dqSwiperControllerListener.onPressCancelKey();
        }

        @Override
        public void onReturnCardInfo(Map<String, String> info) {
            dqSwiperControllerListener.onReturnCardInfo(info);
        }

        @Override
        public void onReturnDeviceInfo(final Map<String, String> deviceInfos) {
            // Delivered directly when already on the main thread, otherwise posted to a
            // main-looper Handler so the app can touch UI in this callback; deviceInfos is final
            // so the Runnable can capture it. Only this callback and the two key-update callbacks
            // switch threads, the rest run on whatever thread SwiperController calls from.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dqSwiperControllerListener.onReturnDeviceInfo(deviceInfos);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dqSwiperControllerListener.onReturnDeviceInfo(deviceInfos);
                    }
                });
            }
        }

        @Override
        public void onSetBleName(boolean isSuccess) {
            dqSwiperControllerListener.onSetBleName(isSuccess);
        }

        @Override
        public void onSetPinpadID(boolean isResult) {
            dqSwiperControllerListener.onSetPinpadID(isResult);
        }

        @Override
        public void onSetSN(boolean isSuccess) {
            dqSwiperControllerListener.onSetSN(isSuccess);
        }

        @Override
        public void onTimeout() {
            dqSwiperControllerListener.onTimeout();
        }

        // Load key results are dropped, so updateLoadKey gives the app no completion callback.
        @Override
        public void onUpdateLoadKey(boolean flag, String str) {
        }

        @Override
        public void onUpdateMasterKey(final boolean isResult) {
            // Same main-thread delivery as onReturnDeviceInfo.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dqSwiperControllerListener.onUpdateMasterKey(isResult);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dqSwiperControllerListener.onUpdateMasterKey(isResult);
                    }
                });
            }
        }

        @Override
        public void onUpdateWorkingKey(final boolean isResult) {
            // Same main-thread delivery as onReturnDeviceInfo.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dqSwiperControllerListener.onUpdateWorkingKey(isResult);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dqSwiperControllerListener.onUpdateWorkingKey(isResult);
                    }
                });
            }
        }

        @Override
        public void onWaitingForCardSwipe() {
            dqSwiperControllerListener.onWaitingForCardSwipe();
        }
    };

    /**
     * Private so instances come only from getInstance.
     */
    private DQSwiperController() {

    }

    /**获取实例*/
    public static DQSwiperController getInstance(Context context) {
        // The wrapper and the SwiperController are checked separately; initProperties runs only
        // when the SwiperController is first created, so ConfigCustomize.getParamProperties is
        // read just once.
        if (dqSwiperController == null) {
            dqSwiperController = new DQSwiperController();
        }
        if (swiperController == null) {
            swiperController = SwiperController.getInstance(context);
            initProperties();
        }
        // Runs on every call, so the SwiperController holds the context from the latest
        // getInstance caller.
        swiperController.setContext(context);
        return dqSwiperController;
    }

    /**初始化属性*/
    private static void initProperties() {
        ParamProperties paramPro = ConfigCustomize.getParamProperties();
        swiperController.setParamProperties(paramPro);
    }

    /**计算mac*/
    public void calcMac(String data) {
        // Like the other command methods below, this only forwards to the shared SwiperController
        // and returns nothing; isConnected is the one forwarder that returns a value.
        swiperController.calcMac(data);
    }

    /**取消刷卡*/
    public void cancelSwiper() {
        swiperController.cancelSwiper();
    }

    /**连接设备*/
    public void connectDevice(String deviceAddress, long timeout) {
        swiperController.connectDevice(deviceAddress, timeout);
    }

    /**断开连接*/
    public void disconnectDevice() {
        swiperController.disconnectDevice();
    }

    /**返回到主页*/
    public void getBackHome() {
        swiperController.getBackHome();
    }

    /**获取设备电量*/
    public void getBatteryState() {
        swiperController.getBatteryState();
    }

    /**获取设备信息*/
    public void getDeviceInfo() {
        swiperController.getDeviceInfo();
    }

    /**获取加密信息*/
    public void getEncryptionData() {
        swiperController.getEncryptionData();
    }

    /**取消升级*/
    public void getOTACancel() {
        swiperController.getOTACancel();
    }

    /**开始升级*/
    public void getOTAStart(String filePath) {
        swiperController.getOTAStart(filePath);
    }

    /**获取irc数据*/
    public void getPbocSecond(String IRCData, String extraData) {
        swiperController.getPbocSecond(IRCData, extraData);
    }

    /**获取加密的pinBlock*/
    public void getPinBlock(int KeyIndex) {
        swiperController.getPinBlock(KeyIndex);
    }

    /**显示二维码*/
    public void getShowQRCode(String str, int timeOutSec) {
        swiperController.getShowQRCode(str, timeOutSec);
    }

    /**
     * Unlike most commands this passes a context per call, separate from the one set in
     * getInstance.
     */
    public void getShowQRCodeText(Context context, String str, String qrcode, int timeOutSec) {
        swiperController.getShowQRCodeText(context, str, qrcode, timeOutSec);
    }

    public void getShowText(Context context, String text, int timeOutSec) {
        swiperController.getShowText(context, text, timeOutSec);
    }

    /**是否连接中*/
    public boolean isConnected() {
        return swiperController.isConnected();
    }

    /**设置蓝牙名称*/
    public void setBleName(String name) {
        swiperController.setBleName(name);
    }

    /**设置回调*/
    public void setDQSwiperControllerListener(DQSwiperControllerListener listener) {
        // The bridge is registered with SwiperController and the app listener stored afterwards;
        // calling this again replaces the app listener while the same bridge stays registered.
        swiperController.setSwiperControllerListener(swiperControllerListener);
        this.dqSwiperControllerListener = listener;
    }

    /**
     * The LogUtils flag is static, so this switches logging for all code that uses LogUtils, not
     * just this controller.
     */
    public void setDebug(boolean isDebugTAG) {
        LogUtils.setDebug(isDebugTAG);
    }

    /**设置SN号*/
    public void setSN(String sn) {
        swiperController.setSN(sn);
    }

    /**开始扫描*/
    public void startScan(String deviceNames[], long timeout) {
        swiperController.startScan(deviceNames, timeout);
    }

    /**开始刷卡*/
    public void startSwiper(TransType tt, String amount, int timeOutSec,String pan) {
        // amount is taken as a string of minor units and a decimal point is inserted before the
        // last two characters: "5" becomes "0.05", "50" becomes "0.50", "12345" becomes "123.45".
        // An empty string reaches the last branch, where substring(0, -2) throws
        // StringIndexOutOfBoundsException, and null throws NullPointerException, so amount must
        // hold at least one character.
        String amt;
        if(amount.length() ==1){
            amt = "0.0"+amount;
        }else if(amount.length() == 2){
            amt = "0."+amount;
        }else{
            amt = amount.substring(0,amount.length()-2)+"."+ amount.substring(amount.length()-2);
        }
        swiperController.startSwiper(tt, amt, timeOutSec,pan);
    }

    /**停止扫描*/
    public void stopScan() {
        swiperController.stopScan();
    }

    /**注销*/
    public void unRegister() {
        swiperController.unRegister();
    }

    /**更新loadKey*/
    public void updateLoadKey(String loadKey) {
        // Forwards to SwiperController.getLoadKey; its onUpdateLoadKey answer is discarded by the
        // bridge.
        swiperController.getLoadKey(loadKey);
    }

    /**更新mainKey*/
    public void updateMainKey(String mainKey) {
        swiperController.updateMainKey(mainKey);
    }

    /**更新workingKey*/
    public void updateWorkingKey(String workingKey, String pinkey, String trackkey) {
        swiperController.updateWorkingKey(workingKey, pinkey, trackkey);
    }

}
