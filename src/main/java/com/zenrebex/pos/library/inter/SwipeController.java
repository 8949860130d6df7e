/*
 * Front end for a Bluetooth card reader. Device commands first check connected and busy, answering
 * onNotReady or onError(1008). Then they either call BlueManager directly on the caller's thread
 * (getMac, getDeviceInfo, importWorkingKey) or set busy and start a worker thread. Worker tasks
 * such as ReadCardTask store the reader's reply in the shared resultMap and post a code to
 * SwipeHandler, which hands that map to one of the deal/get methods here. Replies are string maps
 * keyed by tag, where key "0000" carries a status such as "0001" or "0002" that these methods turn
 * into onError, onStatusCode, onTimeout or onCancelled before reading other tags. Call
 * connectDevice first, since only SwipeStateListener sets connected; setSwiperParameters and
 * startPos supply the workMode and amount later used by transactions and getPinBlock.
 */
package com.zenrebex.pos.library.inter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.zenrebex.pos.library.bluetooth.BlueManager;
import com.zenrebex.pos.library.util.ByteUtil;
import com.zenrebex.pos.library.util.SwipeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwipeController {
    private Context context = null;
    SwiperCallback callback = null;
    BlueManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    // 设备创建时需要和硬件建立连接，该状态表示连接是否建立成功
    boolean connected = false;
    // 防止用户同时调用多种功能接口
    boolean busy = false;
    private boolean scanning = false;
    boolean reading = false;
    /**
     * Set by dealOpenDevice from the first character of tag 01 and passed to onCardType.
     */
    AFCardType cardType;
    // 设备列表
    List<AFDevice> devices = new ArrayList<>();
    /**
     * Created in the field initializer so it already exists when the constructor passes it to
     * BlueManager.getInstance.
     */
    private DeviceStateListener stateListener = new SwipeStateListener(this);
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this controller,
     * so every message is handled on that thread, and that thread must have a Looper.
     */
    Handler handler = new SwipeHandler(this);
    /**
     * Set by getDeviceInfo from the first four characters of the tag 0C value.
     */
    private boolean isAfModel = false;
    /**
     * Shared reply slot: worker tasks write the BlueManager result here before posting a message,
     * SwipeHandler passes it to the matching method, and dealSignatureLength overwrites it with
     * each block it reads.
     */
    Map<String, String> resultMap = null;
    /**
     * Last parsed stripe or IC map, assigned by SwipeHandler for messages 1022 and 1026.
     */
    Map<String, String> tlvMap = null;
    // 交易类型
    int workMode = 0;
    // 交易金额
    String amount = "";
    // 卡号
    private String cardNumber = "";

    /**
     * The BlueManager obtained here reports scan and connection events back through stateListener;
     * the default adapter is kept for the enabled check in connectDevice.
     */
    public SwipeController(Context context, SwiperCallback callback) {
        this.context = context;
        this.callback = callback;
        bluetoothManager = BlueManager.getInstance(this.context, stateListener);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @SuppressWarnings("unused")
    public String getMac(String inputString) {
        ByteUtil.logInfo("CAFSwipeController", "enter getMac ......");
        if (!connected) {
            callback.onNotReady();
            return null;
        }
        if (busy) {
            callback.onError(1008);
            return null;
        }
        if (null != inputString && !inputString.isEmpty() &&
                inputString.length() % 2 == 0) {
            // busy brackets the blocking call so that any other entry point arriving meanwhile
            // gets onError(1008).
            busy = true;
            Map<String, String> resultMap = bluetoothManager.calcMac(ByteUtil.hexToBytes(inputString), true);
            busy = false;
            return dealMacTLV(resultMap);
        } else {
            callback.onError(1001);
            return null;
        }
    }

    @SuppressWarnings("unused")
    public void release() {
        busy = false;
        devices.clear();
        resultMap = null;
        tlvMap = null;
        workMode = 0;
        this.amount = null;
        cardNumber = null;
        bluetoothManager.destroy();
        bluetoothManager = null;
        bluetoothAdapter = null;
        context = null;
    }

    @SuppressWarnings("unused")
    public void getPinBlock(int accountType) {
        ByteUtil.logInfo("CAFSwipeController", "enter getPinBlock ......");
        if (!connected) {
            callback.onNotReady();
        } else if (busy) {
            callback.onError(1008);
        } else if (workMode == 2 || workMode == 4) {
            if (null == amount || amount.isEmpty()) {
                callback.onError(2007);
            } else {
                busy = true;
                Thread pinTask = new Thread(new PinBlockTask(this, accountType));
                pinTask.start();
            }
        } else {
            callback.onError(2007);
        }
    }

    @SuppressWarnings("unused")
    public void setSwiperParameters(int mode, Object object) {
        ByteUtil.logInfo("CAFSwipeController", "enter setSwiperParameters ......");
        if (mode == 1) {
            workMode = Integer.parseInt(String.valueOf(object));
        }
    }

    @SuppressWarnings("unused")
    public void connectDevice(String address, long delayTime) {
        ByteUtil.logInfo("CAFSwipeController", "enter connectDevice ......");
        if (busy) {
            ByteUtil.logInfo("CAFSwipeController", "return because isTransfering...");
            return;
        }
        busy = true;
        if (!bluetoothAdapter.isEnabled()) {
            callback.onError(1003);
            busy = false;
        } else {
            Thread connectDeviceTask = new Thread(new ConnectDeviceTask(this, address, delayTime));
            connectDeviceTask.start();
        }
    }

    @SuppressWarnings("unused")
    public boolean importWorkingKey(String macKeyZone, String pinKeyZone, String trackKeyZone) {
        ByteUtil.logInfo("CAFSwipeController", "enter importWorkingKey ......");
        if (!connected) {
            callback.onNotReady();
            return false;
        }
        if (busy) {
            callback.onError(1008);
            return false;
        }
        int macKeyLen = 0;
        byte[] macKeyBuf = null;
        if (null != macKeyZone) {
            macKeyLen = macKeyZone.length() / 2;
            macKeyBuf = ByteUtil.hexToBytes(macKeyZone);
            if (null == macKeyBuf) {
                callback.onError(2004);
                return false;
            }
        }
        int pinKeyLen = 0;
        byte[] pinKeyBuf = null;
        if (null != pinKeyZone) {
            pinKeyLen = pinKeyZone.length() / 2;
            pinKeyBuf = ByteUtil.hexToBytes(pinKeyZone);
            if (null == pinKeyBuf) {
                callback.onError(2004);
                return false;
            }
        }
        int dataKeyLen = 0;
        byte[] dataKeyBuf = null;
        if (null != trackKeyZone) {
            dataKeyLen = trackKeyZone.length() / 2;
            dataKeyBuf = ByteUtil.hexToBytes(trackKeyZone);
            if (null == dataKeyBuf) {
                callback.onError(2004);
                return false;
            }
        }
        if (0 == dataKeyLen && 0 == macKeyLen && 0 == pinKeyLen) {
            callback.onError(2004);
            return false;
        }
        // Offsets follow the MAC, PIN, track order; each copy is guarded by its length because a
        // skipped zone leaves its buffer null.
        byte[] sendBuf = new byte[macKeyLen + pinKeyLen + dataKeyLen];
        if (0 != macKeyLen) {
            System.arraycopy(macKeyBuf, 0, sendBuf, 0, macKeyLen);
        }
        if (0 != pinKeyLen) {
            System.arraycopy(pinKeyBuf, 0, sendBuf, macKeyLen, pinKeyLen);
        }
        if (0 != dataKeyLen) {
            System.arraycopy(dataKeyBuf, 0, sendBuf, macKeyLen + pinKeyLen, dataKeyLen);
        }
        busy = true;
        boolean result = bluetoothManager.sendCommand(sendBuf);
        busy = false;
        return result;
    }

    @SuppressWarnings("unused")
    public void disconnectDevice() {
        ByteUtil.logInfo("CAFSwipeController", "enter disconnectDevice ......");
        ByteUtil.logInfo("CAFSwipeController", "enter disconnectDevice mBlueManager is " + bluetoothManager);
        if (bluetoothManager != null) {
            ByteUtil.logInfo("CAFSwipeController", "mBlueManager != null");
            bluetoothManager.cancelTrans();
            bluetoothManager.isConnected();
        }
    }

    @SuppressWarnings("unused")
    public void startPos(String amount, long delayTime) {
        ByteUtil.logInfo("CAFSwipeController", "enter startPos ......");
        if (!connected) {
            callback.onNotReady();
        } else if (busy) {
            callback.onError(1008);
        } else {
            if (amount == null || "".equals(amount)) {
                this.amount = "0.00";
            } else {
                this.amount = amount;
            }
            // 启动线程前置忙
            busy = true;
            // Reported on the caller's thread before the worker thread is created.
            callback.onTransactionStart();
            Thread transTask = new Thread(new StartPosTask(this, delayTime));
            transTask.start();
        }
    }

    /**
     * Reflects the last connection event handled by SwipeStateListener.
     */
    public boolean isConnected() {
        return connected;
    }

    @SuppressWarnings("unused")
    public void getDeviceInfo() {
        ByteUtil.logInfo("CAFSwipeController", "enter getDeviceInfo ...201909172019");
        if (!connected) {
            callback.onNotReady();
        } else if (busy) {
            callback.onError(1008);
        } else {
            busy = true;
            Map<String, String> resMap = bluetoothManager.getDeviceInfo();
            busy = false;
            if (null == resMap) {
                ByteUtil.logInfo("CAFSwipeController", "getDeviceInfo...resMap is null");
                callback.onError(3003);
                return;
            }
            String errorCode = resMap.get("0000");
            if ("0001".equals(errorCode)) {
                callback.onError(1001);
                return;
            }
            if ("0002".equals(errorCode)) {
                callback.onStatusCode(9001);
                return;
            }
            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("TERMINALSN", resMap.get("01"));
            resultMap.put("INIT", resMap.get("02"));
            resultMap.put("KSN", resMap.get("06"));
            resultMap.put("MPOS", resMap.get("08"));
            // Tag 0C only decides isAfModel: it is true when the first four characters equal
            // "4146", and false when they differ or the tag is missing or empty. A non-empty value
            // needs at least four characters for the substring.
            String ppVer = resMap.get("0C");
            if (null != ppVer && !ppVer.isEmpty()) {
                String nameHex = ppVer.substring(0, 4);
                if (nameHex.equals("4146")) {
                    isAfModel = true;
                } else {
                    isAfModel = false;
                }
            } else {
                isAfModel = false;
            }
            callback.onDeviceInfo(resultMap);
        }
    }

    /**
     * Handles the card-detection reply from message 1014, where busy has just been cleared. Status
     * 0001, 0002, 0006 and 0007 end it with an error, status code, timeout or cancel callback.
     * Otherwise the first character of tag 01 picks the card type and posts the next step: '2'
     * posts 1025, '1' posts 1021 and '3' posts 1069, and the handler then sets busy and starts the
     * reading task. onCardType follows every branch while tag 01 is present.
     */
    void dealOpenDevice(Map<String, String> deviceResponseDataMap) {
        //01－检测类型（1-磁条卡，2-IC卡，3-RF卡）
        //02-设备初始化信息
        ByteUtil.logInfo("CAFSwipeController", "dealOpenDevice...");
        if (null == deviceResponseDataMap) {
            ByteUtil.logInfo("CAFSwipeController", "dealOpenDevice...tMap is null");
            callback.onError(1001);
            return;
        }
        String errorCode = deviceResponseDataMap.get("0000");
        if ("0001".equals(errorCode)) {
            callback.onError(1001);
            return;
        }
        if ("0002".equals(errorCode)) {
            callback.onStatusCode(9003);
            return;
        }
        if ("0006".equals(errorCode)) {
            callback.onTimeout();
            return;
        }
        if ("0007".equals(errorCode)) {
            callback.onCancelled();
            return;
        }
        String cType = deviceResponseDataMap.get("01");
        if (null != cType) {
            // Compares the first character with the digit characters '1', '2' or '3'.
            if (cType.charAt(0) == '2') {
                cardType = AFCardType.IC_CARD;
                if (!busy) {
                    handler.sendEmptyMessage(1025);
                }
            } else if (cType.charAt(0) == '1') {
                cardType = AFCardType.MAGNETIC_CARD;
                if (!busy) {
                    handler.sendEmptyMessage(1021);
                }
            } else if (cType.charAt(0) == '3') {
                cardType = AFCardType.RF_CARD;
                if (!busy) {
                    handler.sendEmptyMessage(1069);
                }
            } else {
                callback.onError(1001);
            }
            callback.onCardType(cardType);
        }
        // SwipeData.initInfo is reached through the class, so the stored tag 02 value is shared by
        // every controller instance.
        String initData = deviceResponseDataMap.get("02");
        if (null != initData) {
            SwipeData.initInfo = initData;
        }
    }

    /**
     * Validates a magnetic-stripe reply and returns the app-facing map, or null after one error
     * callback. Checks run in this order: status codes; tag 01 must be "00" (else 1002); card
     * number 05 and expiry 06 are required (else 1002); service code 08 must be non-empty and
     * neither "00" nor "FF" (else 2002). NEEDPIN is "01" on success.
     */
    final Map<String, String> getTrackInfo(Map<String, String> trackMap) {
        Map<String, String> resultMap = new HashMap<>();

        ByteUtil.logInfo("CAFSwipeController", "getTrackInfoTLV...");
        String errorCode = trackMap.get("0000");
        if ("0001".equals(errorCode)) {
            callback.onError(1001);
            return null;
        }
        if ("0002".equals(errorCode)) {
            callback.onStatusCode(9004);
            return null;
        }
        if ("0003".equals(errorCode)) {
            callback.onError(2005);
            return null;
        }
        if ("0005".equals(errorCode)) {
            callback.onSwipeCancelled();
            return null;
        }
        String isRead = trackMap.get("01");
        if (null == isRead || !"00".equals(isRead)) {
            callback.onError(1002);
            return null;
        }
        String cardNumHex = trackMap.get("05");
        if (null != cardNumHex) {
            // replaceAll removes every uppercase 'F' anywhere in the string, so a padded "1234FF"
            // becomes "1234".
            cardNumber = cardNumHex.replaceAll("F", "");
            resultMap.put("CARDNUMBER", cardNumber);
        } else {
            callback.onError(1002);
            return null;
        }
        String expiredHex = trackMap.get("06");
        if (null != expiredHex) {
            resultMap.put("EXPIRED", expiredHex);
        } else {
            callback.onError(1002);
            return null;
        }

        // The empty branch accepts the code and only the else branch acts, rejecting a missing,
        // empty, "00" or "FF" value.
        String servCode = trackMap.get("08");
        if (null != servCode && 0 != servCode.length() && !"00".equals(servCode) &&
                !"FF".equals(servCode)) {
        } else {
            callback.onError(2002);
            return null;
        }
        trackMap.get("09");
        String track2 = trackMap.get("0A");
        // TRACK2 is added only when non-empty, while TRACK3 is added whenever present, even empty.
        // Each length is the string's length, so a 37-character track gives "37".
        if (null != track2 && track2.length() > 0) {
            resultMap.put("TRACK2", track2);
            resultMap.put("TRACK2LENGTH", String.valueOf(track2.length()));
        }
        String track3 = trackMap.get("0B");
        if (null != track3) {
            resultMap.put("TRACK3", track3);
            resultMap.put("TRACK3LENGTH", String.valueOf(track3.length()));
        }
        resultMap.put("NEEDPIN", "01");

        return resultMap;
    }

    /**
     * Status 0001 and 0002 give a callback and null; any other status, or none, returns tag 01,
     * which may itself be null.
     */
    private String dealMacTLV(Map<String, String> macTLV) {
        ByteUtil.logInfo("CAFSwipeController", "dealMacTLV...");
        String errorCode = macTLV.get("0000");
        if ("0001".equals(errorCode)) {
            callback.onError(1001);
            return null;
        } else if ("0002".equals(errorCode)) {
            callback.onStatusCode(9005);
            return null;
        }
        return macTLV.get("01");
    }

    /**
     * Result of message 1032: after the status checks, tag 01 is wrapped under PINBLOCK and sent
     * to onPinBlock; a missing tag gives onError(1001).
     */
    final void dealPinBlock(Map<String, String> pinBlockMap) {
        ByteUtil.logInfo("CAFSwipeController", "dealPinBlock...");
        if (null == pinBlockMap) {
            callback.onError(1001);
            return;
        }
        HashMap<String, String> pinBlockResultMap = new HashMap<>();
        String errorCode = pinBlockMap.get("0000");
        if ("0001".equals(errorCode)) {
            callback.onError(1001);
            return;
        }
        if ("0002".equals(errorCode)) {
            callback.onStatusCode(9007);
            return;
        }
        if ("0006".equals(errorCode)) {
            callback.onTimeout();
            return;
        }
        if ("0007".equals(errorCode)) {
            callback.onCancelled();
            return;
        }
        String pinBlock = pinBlockMap.get("01");
        if (null == pinBlock) {
            callback.onError(1001);
            return;
        }
        pinBlockResultMap.put("PINBLOCK", pinBlock);
        callback.onPinBlock(pinBlockResultMap);
    }

    /**
     * Clears and refills the existing list instead of replacing it, so references already passed
     * to onDevicesFound see the new devices.
     */
    final void refreshDevices() {
        devices.clear();
        for (AFDevice device : bluetoothManager.getDevices()) {
            ByteUtil.logWarn("CAFSwipeController", "address::" + device.getAddress());
            devices.add(device);
        }
    }

    /**
     * Result of message 1068: after the status checks, tag 01 goes to onDataResult, or
     * onError(1001) when it is missing.
     */
    final void dealMoneyBlock(Map<String, String> moneyBlockMap) {
        ByteUtil.logInfo("CAFSwipeController", "dealMoneyBlock...");
        String errorCode = moneyBlockMap.get("0000");
        if ("0001".equals(errorCode)) {
            callback.onError(1001);
            return;
        }
        if ("0002".equals(errorCode)) {
            callback.onStatusCode(9008);
            return;
        }
        if ("0006".equals(errorCode)) {
            callback.onTimeout();
            return;
        }
        String moneyBlock = moneyBlockMap.get("01");
        if (null == moneyBlock) {
            callback.onError(1001);
            return;
        }
        callback.onDataResult(moneyBlock);
    }

    /**
     * Result of message 1074: after the status checks it reports onResponse, which carries no
     * data.
     */
    final void dealResponseData(Map<String, String> responseDataMap) {
        ByteUtil.logInfo("CAFSwipeController", "responseDataMap...");
        String errorCode = resultMap.get("0000");
        if ("0001".equals(errorCode)) {
            callback.onError(1001);
            return;
        } else if ("0002".equals(errorCode)) {
            callback.onStatusCode(9008);
            return;
        } else if ("0006".equals(errorCode)) {
            callback.onTimeout();
            return;
        }
        callback.onResponse();
    }

    /**
     * Result of message 1073: tag 01 holds the signature length as one to four hex digits (at most
     * 0xFFFF = 65535). The data is then read in 200-unit blocks, synchronously on the handler's
     * thread. Example: "01C2" = 450 gives count 2 and remainder 50, so there are reads of 200 at
     * offsets 0 and 200, then 50 at offset 400.
     */
    final void dealSignatureLength(Map<String, String> signatureLengthMap) {
        ByteUtil.logInfo("CAFSwipeController", "dealGetESignatureLength...");
        String errorCode = signatureLengthMap.get("0000");
        if ("0001".equals(errorCode)) {
            callback.onError(1001);
            return;
        }
        if ("0002".equals(errorCode)) {
            callback.onStatusCode(9008);
            return;
        }
        if ("0006".equals(errorCode)) {
            callback.onTimeout();
            return;
        }
        if ("0007".equals(errorCode)) {
            callback.onCancelled();
            return;
        }
        String lengthHexString = signatureLengthMap.get("01");
        if (null == lengthHexString || 0 == lengthHexString.length() ||
                lengthHexString.length() > 4) {
            callback.onError(4001);
            return;
        }
        int signatureDataLen = Integer.parseInt(lengthHexString, 16);
        ByteUtil.logInfo("CAFSwipeController", "dealGetESignatureLength...iDataLen = " + signatureDataLen);

        String signatureData = "";
        // 签名数据按每块200字节分段读取
        int count = signatureDataLen / 200;
        int remainder = signatureDataLen % 200;
        int offset;
        // offset is declared outside the loop because afterwards it equals count and gives the
        // start of the remainder block.
        for (offset = 0; offset < count; offset++) {
            // The manager is null after release; the read then stops without a callback.
            if (bluetoothManager == null) {
                ByteUtil.logWarn("CAFSwipeController", "dealGetESignatureLength... mBlueManager is null");
                return;
            }
            resultMap = bluetoothManager.getESignatureData(offset * 200, 200);
            String errCode = resultMap.get("0000");
            // Unlike the checks above, each block requires status exactly "0000", so a missing
            // status also fails with onError(1001).
            if (!"0000".equals(errCode)) {
                callback.onError(1001);
                return;
            }
            signatureData += resultMap.get("01");
        }
        if (remainder > 0) {
            if (bluetoothManager == null) {
                ByteUtil.logWarn("CAFSwipeController", "dealGetESignatureLength... mBlueManager is null");
                return;
            }
            resultMap = bluetoothManager.getESignatureData(offset * 200, remainder);
            String errCode = resultMap.get("0000");
            if (!"0000".equals(errCode)) {
                callback.onError(1001);
                return;
            }
            signatureData += resultMap.get("01");
        }
        // A length of zero reads nothing and ends here with onError(1001).
        if (signatureData.length() > 0) {
            callback.onSignature(signatureData);
        } else {
            ByteUtil.logWarn("CAFSwipeController", "dealGetESignatureLength... error,signatureData::" + signatureData);
            callback.onError(1001);
        }
    }

    /**
     * Result of message 1028. cardReturn is required (else 2008); it is parsed as TLV and passed
     * to onCardData together with the raw string. DF75 selects the mode: "01" gives mode 1, "02"
     * and "04" give mode 2, "05" gives onError(1005) and any other value gives onError(1006).
     * Without DF75 no callback is made.
     */
    final void dealPBOCTransTwoTLV(Map<String, String> tlvMap) {
        ByteUtil.logInfo("CAFSwipeController", "dealPBOCTransTwoTLV...");
        String errorCode = tlvMap.get("0000");
        if ("0001".equals(errorCode)) {
            callback.onError(1001);
            return;
        }
        if ("0002".equals(errorCode)) {
            callback.onStatusCode(9010);
            return;
        }
        if ("0003".equals(errorCode)) {
            callback.onError(2006);
            return;
        }
        String cardReturn = tlvMap.get("cardReturn");
        if (null == cardReturn || 0 == cardReturn.length()) {
            callback.onError(2008);
            return;
        }
        String region_55_Str = ByteUtil.bytesToHex(ByteUtil.hexToBytes(cardReturn));
        Map<String, String> resultMap;
        resultMap = ByteUtil.parseTlv(region_55_Str, 2);
        String modePBOC = tlvMap.get("DF75");
        if (modePBOC != null) {
            if (modePBOC.equals("01")) {
                callback.onCardData(1, resultMap, cardReturn);
                return;
            }
            if (modePBOC.equals("02")) {
                callback.onCardData(2, resultMap, cardReturn);
                return;
            }
            if (modePBOC.equals("04")) {
                callback.onCardData(2, resultMap, cardReturn);
                return;
            }
            if (modePBOC.equals("05")) {
                callback.onError(1005);
                return;
            }
            callback.onError(1006);
        }
    }

    /**
     * Builds the app-facing map for message 1026. Tag 57 is required (else 2002) and becomes
     * TRACK2. 5A becomes CARDNUMBER with 'F' removed, and a value that is all 'F' gives
     * onError(1002). 5F34 and 5F24 fill CRDSQN and EXPIRED, each defaulting to "00".
     */
    final Map<String, String> dealPBOCTransTLV(Map<String, String> tlvMap) {
        ByteUtil.logInfo("CAFSwipeController", "dealPBOCTransTLV...");
        Map<String, String> resultMap = new HashMap<>();
        String errorCode = tlvMap.get("0000");
        if ("0001".equals(errorCode)) {
            callback.onError(1001);
            return null;
        }
        if ("0002".equals(errorCode)) {
            callback.onStatusCode(9011);
            return null;
        }
        if ("0003".equals(errorCode)) {
            callback.onError(2006);
            return null;
        }
        String data_57_Str = tlvMap.get("57");
        if (null != data_57_Str) {
            resultMap.put("TRACK2LENGTH", String.valueOf(data_57_Str.length()));
            resultMap.put("TRACK2", data_57_Str);
        } else {
            callback.onError(2002);
            return null;
        }
        String cardNumHex = tlvMap.get("5A");
        if (null != cardNumHex) {
            cardNumber = cardNumHex.replaceAll("F", "");
            if ("".equals(cardNumber)) {
                callback.onError(1002);
                return null;
            }
            resultMap.put("CARDNUMBER", cardNumber);
        }
        String data_5F3B_Str = tlvMap.get("5F34");
        if (null != data_5F3B_Str && !"".equals(data_5F3B_Str)) {
            resultMap.put("CRDSQN", data_5F3B_Str);
        } else {
            resultMap.put("CRDSQN", "00");
        }
        String data_5F24_Str = tlvMap.get("5F24");
        if (null != data_5F24_Str && !"".equals(data_5F24_Str)) {
            resultMap.put("EXPIRED", data_5F24_Str);
        } else {
            resultMap.put("EXPIRED", "00");
        }
        // DF75 decides ICDATA and NEEDPIN. "09" keeps tag 55 as hex with NEEDPIN "01", and "03"
        // decodes tag 55 into a String with the platform default charset and NEEDPIN "00". "02",
        // "05" and any other value return null after errors 1004, 1005 and 1006. Without DF75 the
        // map has neither key.
        String modePBOC = tlvMap.get("DF75");
        if (modePBOC != null) {
            boolean neen_pin = false;
            if ("09".equals(modePBOC)) {
                String region_55_Str = tlvMap.get("55");
                ByteUtil.logInfo("CAFSwipeController", "region_55_Str::" + region_55_Str);
                resultMap.put("ICDATA", region_55_Str);
                neen_pin = true;
            } else if ("03".equals(modePBOC)) {
                String region_55_Str = tlvMap.get("55");
                ByteUtil.logInfo("CAFSwipeController", "region_55_Str::" + region_55_Str);
                resultMap.put("ICDATA", new String(ByteUtil.decodeBytes(ByteUtil.hexToBytes(region_55_Str))));
            } else if ("02".equals(modePBOC)) {
                callback.onError(1004);
                return null;
            } else if ("05".equals(modePBOC)) {
                callback.onError(1005);
                return null;
            } else {
                callback.onError(1006);
                return null;
            }
            String data_NEEDPIN_Str = neen_pin ? "01" : "00";
            resultMap.put("NEEDPIN", data_NEEDPIN_Str);
        }
        return resultMap;
    }
}
