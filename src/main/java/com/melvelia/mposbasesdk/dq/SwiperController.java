/*
 * Connects an app to a card-reading terminal over Bluetooth SPP and turns its asynchronous replies
 * into calls on one shared SwiperControllerListener. Public methods send requests through proxy
 * interfaces that the constructor gets from APIProxy. The device answers on the anonymous callback
 * objects, which pass each status through getCommandResult before acting. Instance fields hold the
 * state that links a request to its reply: the amount, the card type, field-55 data, the work-key
 * step and the QR layout. A Timer posts to a Handler to report connect and scan timeouts. Callers
 * must set the listener first, because callbacks and several methods call it without a null check.
 */
package com.melvelia.mposbasesdk.dq;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melvelia.mposbasesdk.dqapi.APIProxy;
import com.melvelia.mposbasesdk.dqapi.BlueToothOperateInterface;
import com.melvelia.mposbasesdk.dqapi.BlueToothOperateListener;
import com.melvelia.mposbasesdk.dqapi.CallBackCardInterface;
import com.melvelia.mposbasesdk.dqapi.CallBackDeviceInterface;
import com.melvelia.mposbasesdk.dqapi.CallBackPCIKeyInterface;
import com.melvelia.mposbasesdk.dqapi.CallBackPinpadInterface;
import com.melvelia.mposbasesdk.dqapi.RequestCardInterface;
import com.melvelia.mposbasesdk.dqapi.RequestDeviceInterface;
import com.melvelia.mposbasesdk.dqapi.RequestPCIKeyInterface;
import com.melvelia.mposbasesdk.dqapi.RequestPinpadInterface;
import com.melvelia.mposbasesdk.dqbluetooth.SppConnectMain;
import com.melvelia.mposbasesdk.dqentity.CardTypeInfo;
import com.melvelia.mposbasesdk.dqentity.HWVer;
import com.melvelia.mposbasesdk.dqentity.PinBlock;
import com.melvelia.mposbasesdk.dqentity.PinpadMacData;
import com.melvelia.mposbasesdk.dqentity.StartPbocOptionAttribute;
import com.melvelia.mposbasesdk.dqentity.UpdateProgress;
import com.melvelia.mposbasesdk.dqentity.magcardinfonew;
import com.melvelia.mposbasesdk.google.zxing.BarcodeFormat;
import com.melvelia.mposbasesdk.google.zxing.EncodeHintType;
import com.melvelia.mposbasesdk.google.zxing.WriterException;
import com.melvelia.mposbasesdk.google.zxing.qrcode.QRCodeWriter;
import com.melvelia.mposbasesdk.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.melvelia.mposbasesdk.oaf.datahub.DatahubInit;
import com.melvelia.mposbasesdk.oaf.key.PCIKEYResult;
import com.melvelia.mposbasesdk.org.scf4a.ConnSession;
import com.melvelia.mposbasesdk.org.scf4a.Event;
import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.LogUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.subjects.BehaviorSubject;

/**
 * A process-wide singleton. The listener and the key-index settings are static, so they outlive
 * unRegister; all other state belongs to the current instance.
 */
public class SwiperController implements Serializable {
    /**
     * Module matrix of the most recent QR encode, read back from QRCodeWriter.moduleMatrix;
     * getShowText declares a local with the same name, so it does not touch this field.
     */
    public static byte[][] qrCode = null;
    private static SwiperController dqSwiperController;
    /**
     * One listener for every callback; unRegister sets it to null and setSwiperControllerListener
     * replaces it.
     */
    private static SwiperControllerListener swiperControllerListener;
    private static BlueToothOperateInterface blueToothOperateInterface;

    /**
     * Key slot and index settings used by the PIN, track, field-55, MAC and key-load requests;
     * each stays 0 until setParamProperties copies values in.
     */
    private static int pinIndexType;
    private static int trackIndexType;
    private static int ic55IndexType;
    private static int macIndexType;
    private static int workKeyIndexType;
    private static int workKeyTMKIndex;
    private static int workKeyIndex;
    private static int pinTpkIndex;
    private static int macTdkIndex;
    private static int trackKeyIndex;
    private static int loadKeyAlgorithmID;

    /**
     * vendorNum and terminalType are the first two parts of the buffer built in getEncryptionData
     * and are also echoed back in onEncryptionData.
     */
    private final String vendorNum = "000057";
    private final String terminalType = "03";
    /**
     * Devices found during the current scan; startScan clears it and onReceiveDiscoveredDevice
     * adds each address only once.
     */
    private volatile List<BleDevice> listBleDevice = new ArrayList<>();
    private volatile double batteryData;
    /**
     * pinMacString holds the last MAC from onReceivePinpadMacData, which is what calcMac returns.
     */
    private volatile String electricity, pinBlockString, randomString, qrData, pinMacString;
    private volatile boolean boolWorkKeyTak = false;
    private volatile boolean boolWorkKeyTdk = false;
    private volatile boolean boolWorkKeyTpk = false;
    private volatile String[] filterName;
    private volatile String money = "0.00";
    private volatile String data55 = "";
    private volatile String data55MingLen = "";
    /**
     * needPin is "01" by default, becomes "00" when the PBOC start reply has pin type 0, and is
     * reset to "01" after each card report.
     */
    private volatile String needPin = "01";
    /**
     * snNumber is filled by onReceiveGetSn or onReceiveDeviceInfo, and getEncryptionData reads it.
     */
    private volatile String snNumber = "";
    /**
     * randomFactor holds the last six characters of the card number from the most recent
     * magnetic-data reply.
     */
    private volatile String randomFactor = "";
    /**
     * appVersion is set from device info; getEncryptionData parses its last nine characters and
     * onReceiveEncryptedData reports its last eight.
     */
    private volatile String appVersion = "";
    /**
     * type is the raw card type from the last check-card reply, and onReceiveEncryptedMagData
     * reads it to choose the IC or magnetic branch.
     */
    private volatile int type = 0;
    private volatile int pinOuttime = 60;
    private volatile String transNumID = "";
    private volatile boolean isOuttime = true;
    private volatile boolean isConnectBle = false;
    String beStr = "";
    private BehaviorSubject<String> subject = BehaviorSubject.create(beStr);
    private TransType transType = null;
    private volatile boolean cancelPBOC = false;
    private Timer timer;
    /**
     * cardType is 2 for a magnetic card, 1 when the device reports type 4 and 0 for type 2; it is
     * sent out as CARDTYPE.
     */
    private volatile int cardType;
    private volatile boolean isShowTextQrcode = false;
    /**
     * boolOTA is set by OTA status 0 and keeps a later status 2 from being reported as error 2007;
     * getOTAStart clears it.
     */
    private volatile boolean boolOTA = false;


    /**
     * The callback objects are instance field initialisers, so they already exist when this body
     * passes them to APIProxy. Session and datahub setup and SPP init come before the proxies are
     * created.
     */
    private SwiperController(Context context) {
        ConnSession.getInstance();
        DatahubInit.getInstance().regDatahub();
        SppConnectMain.getInstance().init(context);
        blueToothOperateInterface = APIProxy.getBlueTooth(blueToothOperateListener);
        deviceInterface = APIProxy.getDevice(callBackDeviceInterface);
        requestPinInterface = APIProxy.getPin(callBackPinpadInterface);
        requestCardInterface = APIProxy.getCard(callBackCardInterface);
        requestPcikeyInterfaceRequest = APIProxy.getPCIKey((callBackPCIKeyInterface));
    }

    /**
     * The context is used only when the instance is first built; later calls ignore it, and
     * setContext re-initialises SPP with a new one.
     */
    public static SwiperController getInstance(Context context) {
        if (dqSwiperController == null) {
            synchronized (SwiperController.class) {
                if (dqSwiperController == null) {
                    dqSwiperController = new SwiperController(context);
                }
            }
        }
        return dqSwiperController;
    }

    public void setContext(Context context) {
        SppConnectMain.getInstance().init(context);
    }
    /**
     * A null argument is ignored. The values go into static fields, so they apply to every later
     * request and survive unRegister.
     */
    public void setParamProperties(ParamProperties paramProperties){
        if (paramProperties==null)
            return;
        pinIndexType=paramProperties.getPinIndexType();
        trackIndexType=paramProperties.getTrackIndexType();
        ic55IndexType=paramProperties.getIc55IndexType();
        macIndexType=paramProperties.getMacIndexType();
        workKeyIndexType=paramProperties.getWorkKeyIndexType();
        workKeyTMKIndex=paramProperties.getWorkKeyTMKIndex();
        workKeyIndex=paramProperties.getWorkKeyIndex();
        trackKeyIndex=paramProperties.getTrackKeyIndex();
        pinTpkIndex=paramProperties.getPinTpkIndex();
        macTdkIndex=paramProperties.getMacTdkIndex();
        loadKeyAlgorithmID=paramProperties.getLoadKeyAlgorithmID();
    }
    /**
     * Clears only the per-transaction results; snNumber, appVersion, randomFactor, transNumID and
     * data55MingLen are kept.
     */
    private void cleanCacheData() {
        batteryData = 0;
        electricity = "";
        data55 = "";
        randomString = "";
        pinBlockString = "";
        qrData = "";
    }

    /**
     * Drops the singleton so the next getInstance builds a new controller. The Bluetooth
     * connection and any pending timer are left as they are.
     */
    public void unRegister() {
        cleanCacheData();
        dqSwiperController = null;
        swiperControllerListener = null;
    }

    /**
     * timeout is in seconds; for example 10 schedules message 1 after 10000 ms.
     * onReceiveDeviceConnected cancels the timer first, otherwise the handler reports
     * onDeviceConnectedFailed.
     */
    public void connectDevice(String deviceKey, long timeout) {
        if (blueToothOperateInterface != null) {
            blueToothOperateInterface.requestConnectBlueTooth(Event.ConnectType.SPP, deviceKey, Event.ConnectMachine.M2);
        }
        // Connect and scan share one timer, so starting a connect cancels a pending scan timeout
        // and the reverse.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, timeout * 1000);
    }

    public void disconnectDevice() {
        if (blueToothOperateInterface != null) {
            blueToothOperateInterface.requestDisConnectBlueTooth(Event.ConnectType.SPP);
        }
    }

    public void setBleName(String Name) {
        deviceInterface.requestSetBleName(Name);
    }

    /**
     * The ID is sent as the first argument of the PSAM request with an empty second argument; the
     * result comes back through onReceiveSetPsam.
     */
    public void setPinpadID(String str) {
        deviceInterface.requestSetPsam(str, "");
    }

    public void setSN(String str) {
        deviceInterface.requestSetSn(str);
    }

    public void getSN() {
        deviceInterface.requestGetDeviceSn();
    }

    public void getBackHome() {
        deviceInterface.requestMposBackMain();
    }

    /**
     * Progress arrives in onReceiveOTAProgress and the final state in onOTAUpdateStatus.
     */
    public void getOTAStart(String updateTag) {
        boolOTA = false;
        deviceInterface.requestStartOTA(updateTag);
    }

    public void getOTACancel() {
        deviceInterface.requestCancelOTA();
    }

    public void getDeviceInfo() {
        deviceInterface.requestDeviceInfo();
    }

    public void getClearKey() {
        requestCardInterface.requestClearKey();
    }

    public void getClearSN() {
        requestCardInterface.requestClearSN();
    }

    public void getUpdate21() {
        requestCardInterface.requestUpdate21();
    }

    public void getBatteryState() {
        deviceInterface.onRequestBatteryState();
    }

    public void setSwiperControllerListener(SwiperControllerListener listener) {
        swiperControllerListener = null;
        swiperControllerListener = listener;
    }

    /**
     * Reports onDeviceScanStopped at once, without waiting for the device, and cancels the scan
     * timeout so the handler does not report the stop a second time.
     */
    public void stopScan() {
        if (blueToothOperateInterface != null) {
            blueToothOperateInterface.requestStopScannerBlueTooth();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        swiperControllerListener.onDeviceScanStopped();
    }

    /**
     * devNames filter the results by substring match; null accepts every device. The scan request
     * and onDeviceScanning run on a new thread, while the timeout (in seconds) posts message 2 to
     * stop the scan.
     */
    public void startScan(String[] devNames, long timeout) {
        filterName = devNames;
        listBleDevice.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (blueToothOperateInterface != null) {
                    blueToothOperateInterface.requestStartScannerBlueTooth();
                }
                swiperControllerListener.onDeviceScanning();
            }
        }).start();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, timeout * 1000);
    }

    /**
     * Set by the connect and disconnect callbacks and cleared by the connect timeout, so it shows
     * the last event seen, not a live check.
     */
    public boolean isConnected() {
        return isConnectBle;
    }

    /**
     * Needs device info (appVersion), an SN and a magnetic read (randomFactor) first; each missing
     * value gives an error code and no request. The last nine characters of appVersion must be
     * digits, or parseInt throws.
     */
    public void getEncryptionData() {
        if (appVersion.length() < 9) {
            swiperControllerListener.onError(2005);
            return;
        }
        if (snNumber.isEmpty()) {
            swiperControllerListener.onError(2005);
            return;
        }
        if (randomFactor.isEmpty()) {
            swiperControllerListener.onError(2006);
            return;
        }
        String str = appVersion.substring(appVersion.length() - 9);
        int len = Integer.parseInt(str);
        // Example: a version ending in 170813013 is not below the limit, so the request is sent; a
        // version ending in 170813012 gets onEncryptionData with all nulls.
        if (len < 170813013) {
            swiperControllerListener.onEncryptionData(null, null, null, null, null);
        } else {
            // Builds the ASCII buffer vendorNum + terminalType + SN + random factor. The two
            // leading arguments are parsed from hex to 136 and 10, and the reply arrives in
            // onReceiveEncryptedData.
            byte[] vendorNumByte = ByteUtils.string2ASCIIByteArray(vendorNum);
            byte[] terminalTypeByte = ByteUtils.string2ASCIIByteArray(terminalType);
            byte[] snByte = ByteUtils.string2ASCIIByteArray(snNumber);
            byte[] randomByte = ByteUtils.string2ASCIIByteArray(randomFactor);
            byte[] encryptionDataSource = ByteUtils.byteMerger(vendorNumByte, terminalTypeByte);
            encryptionDataSource = ByteUtils.byteMerger(encryptionDataSource, snByte);
            encryptionDataSource = ByteUtils.byteMerger(encryptionDataSource, randomByte);
            LogUtils.debug("厂商编号：" + vendorNum + "\n终端类型：" + terminalType + "\n自定义序列号(SN号)：" + snNumber + "\n随机因子" + randomFactor);
            requestPcikeyInterfaceRequest.requestEncryptedData(Integer.parseInt("88", 16), Integer.parseInt("0a", 16), encryptionDataSource.length, encryptionDataSource);
        }
    }

    /**
     * Normalises amounts shorter than 12 characters to two decimals. "12" becomes "12.00", "12.5"
     * becomes "12.50" and "12.345" is cut to "12.34". Null becomes twelve zeros, which gettSwiper
     * passes through unchanged.
     */
    public void startSwiper(TransType type, String money, long timeout, String transData) {
        cleanCacheData();
        if (money == null) {
            money = "000000000000";
        }
        if (money.length() < 12) {
            int position = money.indexOf(".");
            int len = money.length() - position;
            if (position == -1) {
                money = money + ".00";
            } else if (len != 2) {
                money = money.substring(0, position + 3);
            } else {
                money = money + "0";
            }
        }
        this.money = money;
        this.transType = type;
        // getBytes uses the platform default charset.
        byte[] transDataBytes = transData != null ? transData.getBytes() : null;
        // Each TransType maps to the check-card mode 0 to 3. onWaitingForCardSwipe fires even when
        // no mode matches or gettSwiper rejects the amount.
        if (type == TransType.TRANS_AMOUNT) {
            gettSwiper(0, this.money, timeout, transDataBytes);
        } else if (type == TransType.QUERY_AMOUNT) {
            gettSwiper(1, this.money, timeout, transDataBytes);
        } else if (type == TransType.Trans_CANCEL) {
            gettSwiper(2, this.money, timeout, transDataBytes);
        } else if (type == TransType.QUERY_CARDNUM) {
            gettSwiper(3, this.money, timeout, transDataBytes);
        }
        swiperControllerListener.onWaitingForCardSwipe();
    }

    /**
     * Reports the cancel to the listener straight away instead of waiting for
     * onReceiveCloseCheckCard.
     */
    public void cancelSwiper() {
        requestCardInterface.requestCloseCheckCard();
        isOuttime = false;
        swiperControllerListener.onPressCancelKey();
    }

    /**
     * A null key counts as already done. Keys are sent one at a time in the order TDK, TPK, TAK,
     * and onReceiveUpdateWorkingKey starts the next one after each success. If all three are null,
     * the listener gets false without any request.
     */
    public void updateWorkingKey(String stak, String stdk, String stpk) {
        boolWorkKeyTak = false;
        boolWorkKeyTdk = false;
        boolWorkKeyTpk = false;
        if (stak != null) {
            sendtak = ByteUtils.hexString2ByteArray(stak);
        } else {
            boolWorkKeyTak = true;
        }
        if (stdk != null) {
            sendtdk = ByteUtils.hexString2ByteArray(stdk);
        } else {
            boolWorkKeyTdk = true;
        }
        if (stpk != null) {
            sendtpk = ByteUtils.hexString2ByteArray(stpk);
        } else {
            boolWorkKeyTpk = true;
        }
        if (stdk != null) {
            getWorkKey(TESTSTEP_DOWNTDK);
        } else if (stpk != null) {
            getWorkKey(TESTSTEP_DOWNTPK);
        } else if (stak != null) {
            getWorkKey(TESTSTEP_DOWNTAK);
        } else {
            swiperControllerListener.onUpdateWorkingKey(false);
        }
    }

    /**
     * Sent as key type 17; onReceiveUpdatemanageKey reports it through onUpdateMasterKey.
     */
    public void updateMainKey(String mkey) {
        byte[] mkeyBytes = ByteUtils.hexString2ByteArray(mkey);
        requestPcikeyInterfaceRequest.requestUpdatemanageKey(17, 0, 1, mkeyBytes.length, mkeyBytes);
    }

    /**
     * Sent as key type 20 with the configured algorithm ID; the reply's response data comes back
     * as hex through onUpdateLoadKey.
     */
    public void getLoadKey(String mkey) {
        byte[] mkeyBytes = ByteUtils.hexString2ByteArray(mkey);
        requestPcikeyInterfaceRequest.requestUpdatemanageKey(20, loadKeyAlgorithmID, 0, mkeyBytes.length, mkeyBytes);
    }

    /**
     * The response code is prefixed with 8A02 and its ASCII hex. For example "00" becomes 8A02
     * followed by the hex of 0x30 0x30, and the issuer data is appended as given.
     */
    public void getPbocSecond(String rspCode, String issueData) {
        byte[] rspCodeBytes = ByteUtils.string2ASCIIByteArray(rspCode);
        String sRspCode = "8A02" + ByteUtils.byteArray2HexString(rspCodeBytes);
        requestCardInterface.requestPbocSecondGAC(sRspCode + issueData);
    }

    /**
     * The result arrives in onReceivePinPadPinBlock, which stores the block and random value and
     * calls onEncryptPin.
     */
    public void getPinBlock(int outTime) {
        pinOuttime = outTime;
        requestPinInterface.requestGetPinBlock(pinTpkIndex, pinOuttime, pinIndexType);
    }

    /**
     * The MAC reply is asynchronous, so the value returned is the one stored by the previous MAC
     * callback; the current MAC comes through onPinMac.
     */
    public String calcMac(String sData) {
        byte[] dataByteArray = ByteUtils.hexString2ByteArray(sData);
        requestPinInterface.requestGetMacData(macTdkIndex, macIndexType, dataByteArray);
        return pinMacString;
    }

    /**
     * Renders each character as a glyph bitmap and concatenates the packed hex. Characters are
     * stacked 16 pixels apart, so two characters give height 32 and y = (64 - 32) / 2 = 16. x is
     * centred on half of the qrX left by getShowQRCodeText.
     */
    public void getShowText(Context context, String strWords, int timeOut) {
        Font16hzk font16hzk = new Font16hzk();
        byte[][] qrCode = null;
        String strQRCode16;
        // split("") yields single characters; the isEmpty check skips an empty entry if one
        // appears.
        String[] chStr = strWords.split("");
        strQRCode16 = "";
        for (int i = 0; i < chStr.length; i++) {
            if (chStr[i].isEmpty()) continue;
            qrCode = font16hzk.drawString(context, chStr[i]);
            strQRCode16 += getShowTextProcess(qrCode);
        }
        // The width comes from the last glyph drawn, so every glyph is assumed to have the same
        // width.
        qrWidth = qrCode[0].length;
        qrHeight = strWords.length() * 16;
        int btmy = 64 - qrHeight;
        int y;
        y = (int) (btmy / 2);
        int x = qrX / 2 - qrWidth / 2;
        qrType = 0;
        qrTag = 255;
        deviceInterface.requestDevQRCode(qrType, qrTag, timeOut, x, y, qrWidth, qrHeight, strQRCode16);
    }

    /**
     * With no text, this only shows the QR code. Otherwise it saves the QR data and timeout, works
     * out the QR layout, and draws the text first. onReceiveDevQrcode then sees isShowTextQrcode
     * and sends the QR code with tag 1.
     */
    public void getShowQRCodeText(Context context, String words, String str, int timeOut) {
        if (words == null || words.equals("")) {
            getShowQRCode(str, timeOut);
            return;
        }
        qrData = str;
        qrTime = timeOut;
        isDoubleShow = true;
        isShowTextQrcode = true;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // The 120x120 size is passed to the encoder, but the layout uses the static module
            // matrix, whose side is the module count.
            qrCodeWriter.encode(str, BarcodeFormat.QR_CODE, 120, 120, hints);
            qrCode = QRCodeWriter.moduleMatrix;
            qrWidth = qrCode.length;
            qrHeight = qrCode.length;
            dataProcess = getQRCodeProcess(qrCode);
        } catch (WriterException e) {
            LogUtils.debug("[{}]", e.getMessage(), new Object[0]);
        }
        // small codes are drawn at double size on the 128x64 screen
        int showHeight;
        // Example: 25 modules are drawn at 50 pixels, so qrX = (128 - 50) / 2 = 39 and qrY = (64 -
        // 50) / 2 = 7. For 33 modules, qrX = (128 - 33) / 2 = 47 and qrY = 15. At 64 or more the
        // code cannot fit and error 641 is reported.
        if (qrHeight <= 29) {
            qrX = (int) ((128 - qrWidth * 2) / 2);
            showHeight = 2 * qrHeight;
        } else if (qrHeight >= 64) {
            qrX = 0;
            qrY = 0;
            swiperControllerListener.onError(641);
            return;
        } else {
            if (qrHeight <= 29) {
                qrX = 0;
                qrY = 0;
                swiperControllerListener.onError(641);
                return;
            }
            qrX = (int) ((128 - qrWidth) / 2);
            showHeight = qrHeight;
        }
        qrY = (int) ((64 - showHeight) / 2);
        getShowText(context, words, timeOut);
    }

    /**
     * Uses the same layout rules as getShowQRCodeText. If encoding throws, the width, height and
     * dataProcess left by the previous code are sent instead.
     */
    public void getShowQRCode(String str, int timeOut) {
        qrTime = timeOut;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            qrCodeWriter.encode(str, BarcodeFormat.QR_CODE, 120, 120, hints);
            qrCode = QRCodeWriter.moduleMatrix;
            qrWidth = qrCode.length;
            qrHeight = qrCode.length;
            dataProcess = getQRCodeProcess(qrCode);
        } catch (WriterException e) {
            LogUtils.debug("[{}]", e.getMessage(), new Object[0]);
        }
        // small codes are drawn at double size on the 128x64 screen
        int showHeight;
        if (qrHeight <= 29) {
            qrX = (int) ((128 - qrWidth * 2) / 2);
            showHeight = 2 * qrHeight;
        } else if (qrHeight >= 64) {
            qrX = 0;
            qrY = 0;
            swiperControllerListener.onError(641);
            return;
        } else {
            if (qrHeight <= 29) {
                qrX = 0;
                qrY = 0;
                swiperControllerListener.onError(641);
                return;
            }
            qrX = (int) ((128 - qrWidth) / 2);
            showHeight = qrHeight;
        }
        qrY = (int) ((64 - showHeight) / 2);
        // isDoubleShow is set by getShowQRCodeText and is used once: tag 1 marks the second part
        // of a text-plus-QR display, and tag 255 is sent otherwise.
        if (isDoubleShow) {
            qrType = 1;
            qrTag = 1;
            isDoubleShow = false;
        } else {
            qrType = 1;
            qrTag = 255;
        }
        deviceInterface.requestDevQRCode(qrType, qrTag, qrTime, qrX, qrY, qrWidth, qrHeight, dataProcess);
    }

    /**
     * Download steps, run in the order TDK, TPK, TAK; teststep holds the step whose reply is
     * awaited.
     */
    private static final int TESTSTEP_DOWNTPK = 5;
    private static final int TESTSTEP_DOWNTDK = 7;
    private static final int TESTSTEP_DOWNTAK = 6;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, so the
     * first getInstance call must come from a Looper thread. Timeout callbacks then run there: 1
     * is a connect timeout and 2 is a scan timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    isConnectBle = false;
                    try {
                        swiperControllerListener.onDeviceConnectedFailed();
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    } catch (Exception e) {
                        LogUtils.debug("[{}]", e.getMessage(), new Object[0]);
                    }
                    break;

                case 2:
                    try {
                        if (blueToothOperateInterface != null) {
                            blueToothOperateInterface.requestStopScannerBlueTooth();
                        }
                        swiperControllerListener.onDeviceScanStopped();
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    } catch (Exception e) {
                        LogUtils.debug("[{}]", e.getMessage(), new Object[0]);
                    }
                    break;
            }
        }
    };
    private BlueToothOperateListener blueToothOperateListener = new BlueToothOperateListener() {

        @Override
        public void onReceiveDeviceDisConnected() {
            try {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                isConnectBle = false;
                swiperControllerListener.onDeviceDisconnected();
            } catch (Exception e) {
                LogUtils.debug("[{}]", e.getMessage(), new Object[0]);
            }
        }

        @Override
        public void onReceiveDeviceConnected() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            isConnectBle = true;
            swiperControllerListener.onDeviceConnected();
        }

        // When a filter is set, a device is kept only if its name contains one of the filter
        // strings. A device with a null name throws inside the try, so it is logged and dropped.
        // Known addresses are skipped, but the list is still sent to the listener.
        @Override
        public void onReceiveDiscoveredDevice(BluetoothDevice device) {
            try {
                boolean filter = true;
                if (filterName != null) {
                    filter = false;
                    for (String aFilterName : filterName) {
                        if (device.getName().indexOf(aFilterName) >= 0) {
                            filter = true;
                        }
                    }
                }
                for (int i = 0; i < listBleDevice.size(); i++) {
                    BleDevice bleDevice = listBleDevice.get(i);
                    if (bleDevice.getBluetoothDevice().getAddress().equals(device.getAddress())) {
                        filter = false;
                        break;
                    }
                }
                BleDevice bleDevice = new BleDevice(device);
                if (filter) {
                    listBleDevice.add(bleDevice);
                }
                swiperControllerListener.onDeviceListRefresh(listBleDevice);
            } catch (Exception e) {
                LogUtils.debug("[{}]", e.getMessage(), new Object[0]);
            }
        }
    };
    private CallBackDeviceInterface callBackDeviceInterface = new CallBackDeviceInterface() {
        @Override
        public void onReceiveDeviceInfo(HWVer hwVer) {
            // getCommandResult has already reported any failure, so a non-zero status only needs
            // an early return.
            if (getCommandResult(hwVer.getStateCommand(), true) != 0) {
                return;
            }
            // A stored SN of 16 characters or fewer, including the empty default, is replaced by
            // the machine IFN; a longer SN from onReceiveGetSn is kept.
            if (snNumber.length() <= 16) {
                snNumber = hwVer.getMachineIFN();
            }
            appVersion = hwVer.getAppVersion();
            Map<String, String> maps = new HashMap<>();
            maps.put("TERMINALSN", snNumber);
            maps.put("KSN", hwVer.getKsn());
            maps.put("APPVERSION", hwVer.getAppVersion());
            maps.put("FWVERSION", hwVer.getFWVersion());
            maps.put("HANRDWAREVERSION", hwVer.getHardwareVersion());
            maps.put("BOOTVERSION", hwVer.getBootVersion());
            swiperControllerListener.onReturnDeviceInfo(maps);
        }

        @Override
        public void onReceiveCloseDevice(int Cmd) {

        }

        @Override
        public void onReceiveMposBackMain(int result) {
            if (getCommandResult(result, false) != 0) {
                swiperControllerListener.onBackMposHome(false);
                return;
            }
            swiperControllerListener.onBackMposHome(true);
        }

        @Override
        public void onReceiveOTAProgress(UpdateProgress result) {
            if (getCommandResult(result.getState(), true) != 0) {
                return;
            }
            swiperControllerListener.onOTAProgress(result.getProgress());
        }

        // Status 0 marks success and 5 reports progress -1. Status 2 gives error 2007 only if
        // success has not been seen, 3 and 4 give their own errors, and 1 and any other value are
        // ignored.
        @Override
        public void onOTAUpdateStatus(int result) {
            LogUtils.debug("OTA升级状态：{}", result);
            switch (result) {
                case 0:
                    boolOTA = true;
                    LogUtils.debug("OTA升级成功！");
                    break;
                case 1:
                    break;
                case 5:
                    swiperControllerListener.onOTAProgress(-1.0F);
                    break;
                case 2:
                    if (!boolOTA)
                        swiperControllerListener.onError(2007);
                    break;
                case 3:
                    swiperControllerListener.onError(2008);
                    break;
                case 4:
                    swiperControllerListener.onError(2009);
                    break;
            }
        }


        @Override
        public void onReceiveMposReset(int result) {

        }

        @Override
        public void onReceiveSetSn(int result) {
            if (getCommandResult(result, false) != 0) {
                swiperControllerListener.onSetSN(false);
                return;
            }
            swiperControllerListener.onSetSN(true);
        }

        @Override
        public void onReceiveGetSn(int result, String data) {
            if (getCommandResult(result, false) != 0) {
                return;
            }
            snNumber = data;
            swiperControllerListener.onGetSN(data);
        }

        @Override
        public void onReceiveRondom(byte[] date) {

        }

        // In a text-plus-QR display, the reply to the text step starts the QR step. The listener
        // hears onDevQrcode only after the QR reply.
        @Override
        public void onReceiveDevQrcode(int result) {
            if (getCommandResult(result, false) != 0) {
                swiperControllerListener.onDevQrcode(false);
                return;
            }
            if (isShowTextQrcode) {
                isShowTextQrcode = false;
                getShowQRCode(qrData, qrTime);
            } else
                swiperControllerListener.onDevQrcode(true);
        }

        // A MAC-set result is reported through onSetBleName, the same callback used for the name.
        @Override
        public void onReceiveSetBleMac(int result) {
            if (getCommandResult(result, false) != 0) {
                swiperControllerListener.onSetBleName(false);
                return;
            }
            swiperControllerListener.onSetBleName(true);
        }

        @Override
        public void onReceiveSetBleName(int result) {
            if (getCommandResult(result, false) != 0) {
                swiperControllerListener.onSetBleName(false);
                return;
            }
            swiperControllerListener.onSetBleName(true);
        }

        @Override
        public void onReceiveBleAddressAndName(String name, String mac) {

        }

        @Override
        public void onReceiveSetPsam(int result) {
            if (getCommandResult(result, false) != 0) {
                swiperControllerListener.onSetPinpadID(false);
                return;
            }
            swiperControllerListener.onSetPinpadID(true);
        }

        // A failed status gives error 1011. Otherwise the voltage is mapped to a percentage: 3.9 V
        // gives "70", exactly 3.67 V fails "> 3.67" and gives "10", and exactly 3.6 V gives "0".
        // Below 3.52 V electricity keeps its earlier value, which is "" after cleanCacheData.
        @Override
        public void onReceiveBatteryState(int result, double data) {
            if (getCommandResult(result, false) != 0) {
                swiperControllerListener.onError(1011);
                return;
            }
            batteryData = data;
            // battery voltage to percentage
            if (batteryData >= 4.2) {
                electricity = "100";
            } else if (batteryData >= 4.03) {
                electricity = "90";
            } else if (batteryData >= 3.94) {
                electricity = "80";
            } else if (batteryData >= 3.87) {
                electricity = "70";
            } else if (batteryData >= 3.8) {
                electricity = "60";
            } else if (batteryData >= 3.75) {
                electricity = "50";
            } else if (batteryData >= 3.72) {
                electricity = "40";
            } else if (batteryData >= 3.69) {
                electricity = "30";
            } else if (batteryData > 3.67) {
                electricity = "20";
            } else if (batteryData > 3.6) {
                electricity = "10";
            } else if (batteryData >= 3.52 && batteryData <= 3.6) {
                electricity = "0";
            }
            swiperControllerListener.onBatteryElectricity(electricity);
        }
    };
    private CallBackPinpadInterface callBackPinpadInterface = new CallBackPinpadInterface() {
        @Override
        public void onReceivePinPadPinBlock(PinBlock pinBlock) {
            if (getCommandResult(pinBlock.getStateCommand(), true) != 0) {
                return;
            }
            // The PIN block and its random value are stored as hex; only the block is sent to the
            // listener.
            pinBlockString = ByteUtils.byteArray2HexString(pinBlock.getpinblockdata());
            randomString = ByteUtils.byteArray2HexString(pinBlock.getPinRandom());
            swiperControllerListener.onEncryptPin(pinBlockString);
        }

        @Override
        public void onReceivePinpadMacData(PinpadMacData pinpadMacData) {
            if (getCommandResult(pinpadMacData.getStateCommand(), true) != 0) {
                return;
            }
            pinMacString = ByteUtils.byteArray2HexString(pinpadMacData.getMacData());
            String macRandom = ByteUtils.byteArray2HexString(pinpadMacData.getmacRandom());
            swiperControllerListener.onPinMac(pinMacString, macRandom);
        }
    };
    private CallBackPCIKeyInterface callBackPCIKeyInterface = new CallBackPCIKeyInterface() {
        @Override
        public void onReceiveUpdateWorkingKey(PCIKEYResult pciKeyResult) {
            // With isTrue false, getCommandResult does not report status 6, so it is reported here
            // as failure; other failure codes were already reported there.
            if (getCommandResult(pciKeyResult.getStateCommand(), false) != 0) {
                if (pciKeyResult.getStateCommand() == 6) {
                    swiperControllerListener.onUpdateWorkingKey(false);
                }
                return;
            }
            // Each success marks its key and starts the next key whose bytes are present (TPK
            // after TDK, TAK after TPK). onUpdateWorkingKey(true) needs every flag in the chain to
            // be set, and keys passed as null were set at the start.
            if (teststep == TESTSTEP_DOWNTDK) {
                boolWorkKeyTdk = true;
                if (sendtpk != null) {
                    getWorkKey(TESTSTEP_DOWNTPK);
                } else if (sendtak != null) {
                    getWorkKey(TESTSTEP_DOWNTAK);
                } else {
                    if (boolWorkKeyTdk) {
                        swiperControllerListener.onUpdateWorkingKey(true);
                    } else {
                        swiperControllerListener.onUpdateWorkingKey(false);
                    }
                }
            } else if (teststep == TESTSTEP_DOWNTPK) {
                teststep = 0;
                boolWorkKeyTpk = true;
                if (sendtak != null) {
                    getWorkKey(TESTSTEP_DOWNTAK);
                } else {
                    if (boolWorkKeyTdk && boolWorkKeyTpk) {
                        swiperControllerListener.onUpdateWorkingKey(true);
                    } else {
                        swiperControllerListener.onUpdateWorkingKey(false);
                    }
                }
            } else if (teststep == TESTSTEP_DOWNTAK) {
                boolWorkKeyTak = true;
                if (boolWorkKeyTdk && boolWorkKeyTpk && boolWorkKeyTak) {
                    swiperControllerListener.onUpdateWorkingKey(true);
                } else {
                    swiperControllerListener.onUpdateWorkingKey(false);
                }
            }
        }

        @Override
        public void onReceiveUpdatemanageKey(PCIKEYResult pciKeyResult) {
            // Status 6 is reported per key type: 20 goes to onUpdateLoadKey, 17 to
            // onUpdateMasterKey, and any other type gives error 1013.
            if (getCommandResult(pciKeyResult.getStateCommand(), false) != 0) {
                if (pciKeyResult.getStateCommand() == 6) {
                    if (pciKeyResult.getKeyType() == 20) {
                        swiperControllerListener.onUpdateLoadKey(false, null);
                    } else if (pciKeyResult.getKeyType() == 17) {
                        swiperControllerListener.onUpdateMasterKey(false);
                    } else {
                        swiperControllerListener.onError(1013);
                    }
                }
                return;
            }
            // Key type 20 is the load key, reported with its response bytes as hex or null; type
            // 17 is the master key. Type 22 triggers no callback.
            if (pciKeyResult.getKeyType() == 20) {
                if (pciKeyResult.getStateCommand() == 0) {
                    if (pciKeyResult.getresponsedata() != null)
                        swiperControllerListener.onUpdateLoadKey(true, ByteUtils.byteArray2HexString(pciKeyResult.getresponsedata()));
                    else
                        swiperControllerListener.onUpdateLoadKey(true, null);
                } else {
                    swiperControllerListener.onUpdateLoadKey(false, null);
                }
            } else if (pciKeyResult.getKeyType() == 17) {
                if (pciKeyResult.getStateCommand() == 0) {
                    swiperControllerListener.onUpdateMasterKey(true);
                } else {
                    swiperControllerListener.onUpdateMasterKey(false);
                }
            } else if (pciKeyResult.getKeyType() == 22) {
                pciKeyResult.getStateCommand();
            }
        }

        @Override
        public void onReceiveEncryptedData(int v, int v1, byte[] bytes) {
            // Only status 6 gives error 2010 here; other failures were already reported by
            // getCommandResult.
            if (getCommandResult(v, false) != 0) {
                if (getCommandResult(v, false) == 6) {
                    swiperControllerListener.onError(2010);
                }
                return;
            }
            if (bytes == null || bytes.length < 4) {
                swiperControllerListener.onError(2010);
                return;
            }
            // The first four reply bytes are reported as the check value. The ID is vendorNum +
            // "03" + SN, so SN "ABC" gives "00005703ABC". The version is the last eight characters
            // of appVersion, or "" if it has eight or fewer.
            byte[] kcvBytes = new byte[4];
            System.arraycopy(bytes, 0, kcvBytes, 0, 4);
            String kcv = ByteUtils.byteArray2HexString(kcvBytes);
            int versionLen = appVersion.length();
            String appVer = "";
            if (versionLen > 8) {
                appVer = appVersion.substring(versionLen - 8);
            }
            swiperControllerListener.onEncryptionData("03", vendorNum + "03" + snNumber, randomFactor, kcv, appVer);
        }

        @Override
        public void onReceiveGetKeyCheckValue(int v, byte[] bytes) {

        }
    };
    /**
     * The four request proxies are assigned once in the constructor; every request method goes
     * through one of them.
     */
    private RequestDeviceInterface deviceInterface;
    private RequestPinpadInterface requestPinInterface;
    private RequestCardInterface requestCardInterface;
    private RequestPCIKeyInterface requestPcikeyInterfaceRequest;
    private volatile int teststep = 0;
    /**
     * Working-key bytes set by updateWorkingKey, sent by getWorkKey and tested by the reply chain
     * to choose the next step.
     */
    byte[] sendtdk;
    byte[] sendtak;
    byte[] sendtpk;

    // the step number is also sent as the key type
    private void getWorkKey(int result) {
        // A 12-byte TAK is sent with index type 3 instead of the configured workKeyIndexType; the
        // other keys always use the configured type.
        if (result == TESTSTEP_DOWNTAK) {
            teststep = TESTSTEP_DOWNTAK;
            if (sendtak.length == 12) {
                requestPcikeyInterfaceRequest.requestUpdateWorkingKey(3, workKeyTMKIndex, TESTSTEP_DOWNTAK, workKeyIndex, sendtak.length, sendtak);
            } else {
                requestPcikeyInterfaceRequest.requestUpdateWorkingKey(workKeyIndexType, workKeyTMKIndex, TESTSTEP_DOWNTAK, workKeyIndex, sendtak.length, sendtak);
            }
        } else if (result == TESTSTEP_DOWNTDK) {
            teststep = TESTSTEP_DOWNTDK;
            requestPcikeyInterfaceRequest.requestUpdateWorkingKey(workKeyIndexType, workKeyTMKIndex, TESTSTEP_DOWNTDK, workKeyIndex, sendtdk.length, sendtdk);
        } else if (result == TESTSTEP_DOWNTPK) {
            teststep = TESTSTEP_DOWNTPK;
            requestPcikeyInterfaceRequest.requestUpdateWorkingKey(workKeyIndexType, workKeyTMKIndex, TESTSTEP_DOWNTPK, workKeyIndex, sendtpk.length, sendtpk);
        }
    }

    CallBackCardInterface callBackCardInterface = new CallBackCardInterface() {
        @Override
        public void onReceiveCheckCard(CardTypeInfo cardTypeInfo) {
            if (getCommandResult(cardTypeInfo.getStateCommand(), true) != 0) {
                return;
            }
            // Type 1 (magnetic) asks for track data. Types 2 and 4 start PBOC, with 4 reported as
            // detected card 2 and cardType 1. -128 asks for the IC card, -2 is a cancel, and 8,
            // 16, 32 and 64 map to fixed errors.
            type = cardTypeInfo.getCardType();
            switch (type) {
                case -128:
                    swiperControllerListener.onNeedInsertICCard();
                    break;
                case -2:
                    swiperControllerListener.onPressCancelKey();
                    break;
                case 1:
                    byte[] ic = new byte[32];
                    for (int i = 0; i < 32; i++) {
                        ic[i] = 0;
                    }
                    cardType = 2;
                    // The track data reply arrives in onReceiveEncryptedMagData, which builds the
                    // card map.
                    requestCardInterface.requestGetMagCardData(ic, trackIndexType, trackKeyIndex);
                    swiperControllerListener.onDetectedCard(0);
                    break;
                case 2:
                case 4:
                    StartPbocOptionAttribute startpbocoptionattribute = new StartPbocOptionAttribute();
                    startpbocoptionattribute.setAuthAmount(money);
                    // yyyyMMdd with its first two characters removed leaves the six digits yyMMdd.
                    String dateString = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    startpbocoptionattribute.setTransDate(dateString.substring(2, dateString.length()));
                    String timeString = new SimpleDateFormat("HHmmss").format(new Date());
                    startpbocoptionattribute.setTransTime(timeString);
                    if (cardTypeInfo.getCardType() == 4) {
                        cardType = 1;
                        startpbocoptionattribute.setcardType(1);
                        swiperControllerListener.onDetectedCard(2);
                    } else {
                        cardType = 0;
                        startpbocoptionattribute.setcardType(0);
                        swiperControllerListener.onDetectedCard(1);
                    }
                    cancelPBOC = true;
                    requestCardInterface.requestPbocStart(ic55IndexType, startpbocoptionattribute);
                    break;
                case 8:
                    swiperControllerListener.onError(1001);
                    break;
                case 16:
                    swiperControllerListener.onError(1006);
                    break;
                case 32:
                case 64:
                    swiperControllerListener.onError(2000);
                    break;
                default:
                    LogUtils.debug("onReceiveCheckCard={}", type);
                    // Other types are narrowed to a byte, so values above 127 become negative; for
                    // example 200 is reported as -56.
                    swiperControllerListener.onError((byte) type);
                    break;
            }
        }

        @Override
        public void onReceiveCloseCheckCard(int resultCMD) {
            if (getCommandResult(resultCMD, true) != 0) {
                return;
            }
        }

        @Override
        public void onReceiverIDCard(int resultCMD, byte[] data) {

        }

        @Override
        public void onReceiveEncryptedMagData(magcardinfonew data) {
            if (getCommandResult(data.getStateCommand(), true) != 0) {
                return;
            }
            // State 0xFF means the track data could not be read and gives error 1008. Otherwise
            // the card number must have at least six characters, or the substring below throws.
            if (data.getState() == 0xFF) {
                swiperControllerListener.onError(1008);
                return;
            } else {
                Map<String, String> magCardInfo = new HashMap<>();
                magCardInfo.put("CARDNUMBER", data.getCardNumber());
                randomFactor = data.getCardNumber().substring(data.getCardNumber().length() - 6);
                magCardInfo.put("TRACK2", data.getTrack2());
                magCardInfo.put("TRACK2LENGTH", data.getTrack2len() + "");
                magCardInfo.put("TRACK3", data.getTrack3());
                magCardInfo.put("TRACK3LENGTH", data.getTrack3len() + "");
                // The real lengths are twice the counts reported by the device.
                magCardInfo.put("TRACK2LENGTHREAL", (data.getLen2() * 2) + "");
                magCardInfo.put("TRACK3LENGTHREAL", (data.getLen3() * 2) + "");
                magCardInfo.put("NEEDPIN", needPin);
                magCardInfo.put("EXPIRED", data.getYymm());
                magCardInfo.put("RANDOM", data.getRandom());
                magCardInfo.put("CARDTYPE", cardType + "");
                // A magnetic card ends the transaction here. For an IC card, the field-55 data
                // from the PBOC start is sent raw when ic55IndexType is 5 and reordered by
                // getSort55 otherwise. A contact card in a TRANS_AMOUNT stays open for
                // getPbocSecond, whose reply completes it.
                if (type == 1) {
                    magCardInfo.put("ICCARDFLAG", "00");
                    requestCardInterface.requestPbocComplete(0);
                } else if (type == 2 || type == 4) {
                    magCardInfo.put("ICCARDFLAG", "01");
                    if (ic55IndexType == 5)
                        magCardInfo.put("ICDATA", data55);
                    else
                        magCardInfo.put("ICDATA", getSort55(data55));
                    magCardInfo.put("ICDATAMINGLENGTH", data55MingLen);
                    magCardInfo.put("CRDSQN", transNumID);
                    if (type != 2 || transType != TransType.TRANS_AMOUNT) {
                        requestCardInterface.requestPbocComplete(0);
                    }
                }

                swiperControllerListener.onReturnCardInfo(magCardInfo);
                needPin = "01";
            }
        }

        // Layout of the reply: byte 0 is the status, byte 1 the PIN type and byte 2 the sequence
        // number. With ic55IndexType 5, bytes 3-4 are a length and the field-55 data starts at
        // byte 5; otherwise it starts at byte 3.
        @Override
        public void onReceivePbocStart(int resultCMD, byte[] data) {
            if (getCommandResult(resultCMD, true) != 0) {
                if (resultCMD == 6) {
                    swiperControllerListener.onError(1013);
                }
                return;
            }
            if (data == null) {
                requestCardInterface.requestPbocComplete(1);
                swiperControllerListener.onError(2002);
                return;
            } else if (data.length < 1) {
                swiperControllerListener.onError(1006);
                return;
            }
            // Statuses 3, 0xFF and 0xFE each report an error and close the transaction with result
            // 1; only 0 and 2 go on to the PIN-type and data parsing.
            int checkInt = data[0] & 0xFF;
            if (checkInt == 3) {
                swiperControllerListener.onError(2001);
                requestCardInterface.requestPbocComplete(1);
                return;
            } else if (checkInt == 0xFF) {
                swiperControllerListener.onError(2000);
                requestCardInterface.requestPbocComplete(1);
                return;
            } else if (checkInt == 0xFE) {
                swiperControllerListener.onError(2002);
                requestCardInterface.requestPbocComplete(1);
                return;
            }
            if (data.length < 3) {
                swiperControllerListener.onError(1006);
                return;
            }
            int pinType = data[1] & 0xFF;
            if (checkInt != 0 && checkInt != 2) {
                swiperControllerListener.onError(2002);
                requestCardInterface.requestPbocComplete(1);
                return;
            }
            if (pinType == 0) {
                needPin = "00";
            } else {
                needPin = "01";
            }
            // The sequence byte is turned into two hex digits, so 0x01 gives "01" and 0x1A gives
            // "1a".
            String transNum = Integer.toHexString((data[2] & 0xff));
            if (transNum.length() < 2) {
                transNum = "0" + transNum;
            }
            transNumID = transNum;
            byte[] data55set = null;
            if (ic55IndexType == 5) {
                if (data.length < 5) {
                    swiperControllerListener.onError(1006);
                    return;
                }
                byte len[] = new byte[2];
                System.arraycopy(data, 3, len, 0, 2);
                data55MingLen = ByteUtils.byteArray2HexString(len);
                data55set = new byte[data.length - 5];
                System.arraycopy(data, 5, data55set, 0, data.length - 5);
            } else {
                data55set = new byte[data.length - 3];
                System.arraycopy(data, 3, data55set, 0, data.length - 3);
            }
            data55 = ByteUtils.byteArray2HexString(data55set);
            StartPbocOptionAttribute startpbocoptionattribute = new StartPbocOptionAttribute();
            startpbocoptionattribute.setAuthAmount(money);
            SimpleDateFormat simpletdatafomat = new SimpleDateFormat("yyyyMMdd");
            Date curdate = new Date();
            String dateString = simpletdatafomat.format(curdate);
            startpbocoptionattribute.setTransDate(dateString.substring(2, dateString.length()));
            simpletdatafomat = new SimpleDateFormat("HHmmss");
            curdate = new Date();
            dateString = simpletdatafomat.format(curdate);
            startpbocoptionattribute.setTransTime(dateString);
            startpbocoptionattribute.setcardType(cardType);
            byte[] ic = new byte[32];
            for (int i = 0; i < 32; i++) {
                ic[i] = 0;
            }
            // Asks for track data after the IC data is stored; the magnetic-data reply then merges
            // both into one card report.
            requestCardInterface.requestGetMagCardData(ic, trackIndexType, trackKeyIndex);
        }

        @Override
        public void onReceivePbocSecondAuthorize(int resultCMD, byte[] data) {
            if (getCommandResult(resultCMD, true) != 0) {
                requestCardInterface.requestPbocComplete(1);
                return;
            }
            if (data == null) {
                requestCardInterface.requestPbocComplete(1);
                swiperControllerListener.onError(2002);
                return;
            } else if (data.length < 1) {
                swiperControllerListener.onError(1006);
                return;
            }
            // Status 0 reports the bytes after the status byte as hex and completes with 0.
            // Statuses 3, 0xFF and 0xFE report an error and complete with 1; other statuses do
            // nothing.
            int checkInt = data[0] & 0xFF;
            if (checkInt == 0) {
                byte[] resultData = new byte[data.length - 1];
                System.arraycopy(data, 1, resultData, 0, data.length - 1);
                swiperControllerListener.onPBOCSecondResult(ByteUtils.byteArray2HexString(resultData));
                requestCardInterface.requestPbocComplete(0);
            }

            if (checkInt == 3) {
                swiperControllerListener.onError(2001);
                requestCardInterface.requestPbocComplete(1);
                return;
            } else if (checkInt == 0xFF) {
                swiperControllerListener.onError(2000);
                requestCardInterface.requestPbocComplete(1);
                return;
            } else if (checkInt == 0xFE) {
                swiperControllerListener.onError(2002);
                requestCardInterface.requestPbocComplete(1);
                return;
            }
        }
    };
    /**
     * dataProcess is the packed hex of the last encoded QR code, reused when the text-first
     * display moves on to the QR step.
     */
    String dataProcess = "";
    boolean isDoubleShow = false;//是否需要上下添加文字提示字符

    /**
     * Pads the first index up to a multiple of eight with zeros, then packs each group of eight
     * entries into one value, with the highest index as the most significant bit. Entries must be
     * 0 or 1 so they concatenate into a binary string. For example, 25 modules pad to 32, giving 4
     * groups × 25 = 100 values.
     */
    private String getQRCodeProcess(byte[][] data) {
        int qrHeight = data.length;
        int qrWidth = data.length;
        // pad the row count up to a multiple of 8
        int maxQRWidth = (qrWidth % 8 != 0) ? qrWidth + 8 - (qrWidth % 8) : qrWidth;
        byte[][] data1 = new byte[maxQRWidth][qrHeight];
        for (int i = 0; i < qrWidth; i++) {
            for (int j = 0; j < qrHeight; j++) {
                data1[i][j] = data[i][j];
            }
        }
        for (int i = qrWidth; i < maxQRWidth; i++) {
            for (int j = 0; j < qrHeight; j++) {
                data1[i][j] = 0x00;
            }
        }
        data = data1;
        qrWidth = maxQRWidth;
        int byteWidth = (int) (qrWidth / 8);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < byteWidth; i++) {
            for (int j = 0; j < qrHeight; j++) {
                String str = "";
                for (int k = 7; k >= 0; k--) {
                    str += data[i * 8 + k][j];
                }
                list.add(ByteUtils.binaryString2hexString(str));
            }
        }
        String qrCodeStr = "";
        for (String s : list) {
            qrCodeStr += s;
        }
        return qrCodeStr;
    }

    /**
     * Packs glyph columns the same way as getQRCodeProcess but without padding, so any columns
     * past the last full group of eight are not emitted.
     */
    private String getShowTextProcess(byte[][] data) {
        int qrHeight = data[0].length;
        int qrWidth = data.length;
        int yu = qrWidth % 8;
        int byteWidth = (int) (qrWidth / 8);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < byteWidth; i++) {
            for (int j = 0; j < qrHeight; j++) {
                String str = "";
                for (int k = 7; k >= 0; k--) {
                    str += data[i * 8 + k][j];
                }
                list.add(ByteUtils.binaryString2hexString(str));
            }
        }
        String qrCodeStr = "";
        for (String s : list) {
            qrCodeStr += s;
        }
        return qrCodeStr;
    }


    /**
     * Pads a one-digit hex length with a leading zero, so "8" becomes "08".
     */
    private String get2Len(String len) {
        return len.length() == 1 ? "0" + len : len;
    }

    // parses the TLV data and rebuilds it in a fixed tag order
    private String getSort55(String data) {
        if (data == null || data.length() % 2 != 0) {
            return null;
        }
        data = data.toUpperCase();
        Map<String, String> maps = new HashMap<>();
        while (data.length() > 0) {
            String tagOne = data.substring(0, 2);
            data = data.substring(2);
            Long tagTemp = Long.parseLong(tagOne, 16);
            tagTemp = tagTemp & 0x1F;
            String tagTwo = "";
            String tagThree = "";
            if (tagTemp == 0x1F) {
                tagTwo = data.substring(0, 2);
                data = data.substring(2);
                tagTemp = Long.parseLong(tagTwo, 16);
                tagTemp = tagTemp & 0x80;
                if (tagTemp != 0) {
                    tagThree = data.substring(0, 2);
                    data = data.substring(2);
                }
            }
            String tag = tagOne + tagTwo + tagThree;
            String tlv = data.substring(0, 2);
            data = data.substring(2);
            int tempLen = Integer.parseInt(tlv, 16);
            tempLen *= 2;
            String value = data.substring(0, tempLen);
            data = data.substring(tempLen);
            // If a tag repeats, the last value wins.
            maps.put(tag, value);
        }
        // Rebuilds the data in this fixed tag order with the lengths recomputed from the values.
        // Tags that are absent are skipped, and tags not in the list are dropped.
        String tAG_TAGs = "";
        String v9F33 = maps.get("9F33");
        if (v9F33 != null) {
            tAG_TAGs += "9F33" + get2Len(Integer.toHexString(v9F33.length() / 2)) + v9F33;
        }
        String tAG_TAG_95 = maps.get("95");
        if (tAG_TAG_95 != null) {
            tAG_TAGs += "95" + get2Len(Integer.toHexString(tAG_TAG_95.length() / 2)) + tAG_TAG_95;
        }
        String tAG_TAG_9F1A = maps.get("9F1A");
        if (tAG_TAG_9F1A != null) {
            tAG_TAGs += "9F1A" + get2Len(Integer.toHexString(tAG_TAG_9F1A.length() / 2)) + tAG_TAG_9F1A;
        }
        String tAG_TAG_9A = maps.get("9A");
        if (tAG_TAG_9A != null) {
            tAG_TAGs += "9A" + get2Len(Integer.toHexString(tAG_TAG_9A.length() / 2)) + tAG_TAG_9A;
        }
        String tAG_TAG_9F37 = maps.get("9F37");
        if (tAG_TAG_9F37 != null) {
            tAG_TAGs += "9F37" + get2Len(Integer.toHexString(tAG_TAG_9F37.length() / 2)) + tAG_TAG_9F37;
        }
        String tAG_TAG_82 = maps.get("82");
        if (tAG_TAG_82 != null) {
            tAG_TAGs += "82" + get2Len(Integer.toHexString(tAG_TAG_82.length() / 2)) + tAG_TAG_82;
        }
        String tAG_TAG_9F36 = maps.get("9F36");
        if (tAG_TAG_9F36 != null) {
            tAG_TAGs += "9F36" + get2Len(Integer.toHexString(tAG_TAG_9F36.length() / 2)) + tAG_TAG_9F36;
        }
        String tAG_TAG_9F26 = maps.get("9F26");
        if (tAG_TAG_9F26 != null) {
            tAG_TAGs += "9F26" + get2Len(Integer.toHexString(tAG_TAG_9F26.length() / 2)) + tAG_TAG_9F26;
        }
        String tAG_TAG_9F10 = maps.get("9F10");
        if (tAG_TAG_9F10 != null) {
            tAG_TAGs += "9F10" + get2Len(Integer.toHexString(tAG_TAG_9F10.length() / 2)) + tAG_TAG_9F10;
        }
        String tAG_TAG_9C = maps.get("9C");
        if (tAG_TAG_9C != null) {
            tAG_TAGs += "9C" + get2Len(Integer.toHexString(tAG_TAG_9C.length() / 2)) + tAG_TAG_9C;
        }
        String tAG_TAG_9F02 = maps.get("9F02");
        if (tAG_TAG_9F02 != null) {
            tAG_TAGs += "9F02" + get2Len(Integer.toHexString(tAG_TAG_9F02.length() / 2)) + tAG_TAG_9F02;
        }
        String tAG_TAG_5F2A = maps.get("5F2A");
        if (tAG_TAG_5F2A != null) {
            tAG_TAGs += "5F2A" + get2Len(Integer.toHexString(tAG_TAG_5F2A.length() / 2)) + tAG_TAG_5F2A;
        }
        String tAG_TAG_9F03 = maps.get("9F03");
        if (tAG_TAG_9F03 != null) {
            tAG_TAGs += "9F03" + get2Len(Integer.toHexString(tAG_TAG_9F03.length() / 2)) + tAG_TAG_9F03;
        }
        String tAG_TAG_9F34 = maps.get("9F34");
        if (tAG_TAG_9F34 != null) {
            tAG_TAGs += "9F34" + get2Len(Integer.toHexString(tAG_TAG_9F34.length() / 2)) + tAG_TAG_9F34;
        }
        String tAG_TAG_9F27 = maps.get("9F27");
        if (tAG_TAG_9F27 != null) {
            tAG_TAGs += "9F27" + get2Len(Integer.toHexString(tAG_TAG_9F27.length() / 2)) + tAG_TAG_9F27;
        }
        String tAG_TAG_9F35 = maps.get("9F35");
        if (tAG_TAG_9F35 != null) {
            tAG_TAGs += "9F35" + get2Len(Integer.toHexString(tAG_TAG_9F35.length() / 2)) + tAG_TAG_9F35;
        }
        String tAG_TAG_9F41 = maps.get("9F41");
        if (tAG_TAG_9F41 != null) {
            tAG_TAGs += "9F41" + get2Len(Integer.toHexString(tAG_TAG_9F41.length() / 2)) + tAG_TAG_9F41;
        }
        String tAG_TAG_9F09 = maps.get("9F09");
        if (tAG_TAG_9F09 != null) {
            tAG_TAGs += "9F09" + get2Len(Integer.toHexString(tAG_TAG_9F09.length() / 2)) + tAG_TAG_9F09;
        }
        String tAG_TAG_9F1E = maps.get("9F1E");
        if (tAG_TAG_9F1E != null) {
            tAG_TAGs += "9F1E" + get2Len(Integer.toHexString(tAG_TAG_9F1E.length() / 2)) + tAG_TAG_9F1E;
        }
        String tAG_TAG_84 = maps.get("84");
        if (tAG_TAG_84 != null) {
            tAG_TAGs += "84" + get2Len(Integer.toHexString(tAG_TAG_84.length() / 2)) + tAG_TAG_84;
        }
        return tAG_TAGs;
    }


    /**
     * Amounts outside 4 to 13 characters are rejected silently with no device request. The dot is
     * removed and the digits are left-padded to 12, so "12.50" becomes "000000001250" before BCD
     * conversion. The timeout is narrowed to int.
     */
    private void gettSwiper(int cardType, String money, long interval, byte[] data) {
        int intervalInt = (int) interval;
        if (money.length() > 13 || money.length() < 4) {
            return;
        }
        money = money.replace(".", "");
        // left-pad the amount to 12 digits
        String temp;
        if (money.length() == 3) {
            temp = "000000000" + money;
        } else if (money.length() == 4) {
            temp = "00000000" + money;
        } else if (money.length() == 5) {
            temp = "0000000" + money;
        } else if (money.length() == 6) {
            temp = "000000" + money;
        } else if (money.length() == 7) {
            temp = "00000" + money;
        } else if (money.length() == 8) {
            temp = "0000" + money;
        } else if (money.length() == 9) {
            temp = "000" + money;
        } else if (money.length() == 10) {
            temp = "00" + money;
        } else if (money.length() == 11) {
            temp = "0" + money;
        } else {
            temp = money;
        }
        requestCardInterface.requestCheckCard(cardType, ByteUtils.str2Bcd(temp), 7, intervalInt, data);
    }

    /**
     * Display state shared by getShowText, getShowQRCodeText and getShowQRCode; qrX is both an
     * output of the QR layout and an input to the text position.
     */
    int qrType = 1;
    int qrTag = 0xff;
    int qrTime = 20;
    int qrX = 32;
    int qrY = 0;
    int qrWidth = 0;
    int qrHeight = 0;

    /**
     * Reports known failure statuses to the listener and returns the status, so any non-zero value
     * tells the caller to stop. isTrue decides whether status 6 is reported here as error 1013 or
     * left to the caller. Unlisted non-zero statuses are returned without a report.
     */
    private int getCommandResult(int result, boolean isTrue) {
        if (result == 6) {
            if (isTrue) {
                swiperControllerListener.onError(1013);
            } else {
                return result;
            }
        } else if (result == 7) {
            swiperControllerListener.onTimeout();
            return result;
        } else if (result == 9) {
            swiperControllerListener.onError(1012);
        } else if (result == 11) {
            swiperControllerListener.onPressCancelKey();
            return result;
        } else if (result == 253) {
            swiperControllerListener.onError(2001);
        } else if (result == 254) {
            swiperControllerListener.onError(2002);
        } else if (result == 255) {
            swiperControllerListener.onError(2000);
        }
        return result;
    }

    private void getIDCard(byte[] data) {
        requestCardInterface.requestIDCard(0, data);
    }
}
