/*
 * Drives one shared Bluetooth card reader through a static BlueManager: it scans, connects with
 * one automatic mode-switch retry, and runs swipe, query and card-number commands on worker
 * threads. Every command first calls rejectIfBusy, which needs a live connection and claims the
 * static reading flag. It then calls waitMinInterval to keep 500 ms after Timing.lastCallMillis,
 * and starts a thread that calls the manager and stores its result in a static field. The thread
 * then posts a code to a main-looper handler, which clears reading and passes the stored result to
 * the single static SwipeListener.
 */
package com.zaldalia.ldlib.inter;

import sdk.bluetooth.core.callback.BlueStateListener;
import sdk.bluetooth.core.manager.BlueManager;
import sdk.bluetooth.core.manager.Timing;
import sdk.bluetooth.core.model.TagItem;
import sdk.bluetooth.core.config.Config;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaldalia.ldlib.inter.error.ErrorMessages;
import com.zaldalia.ldlib.inter.listener.SwipeListener;
import com.zaldalia.ldlib.model.DcBlueDevice;
import com.zaldalia.ldlib.util.DataUtils;
import com.zaldalia.ldlib.util.LogUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DCSwiperCtrl {
    public final String tag = "AS示例客户_shilikehu20200227";
    public Context context;
    public List<String> list = new ArrayList();
    public final int maxValue = 100;
    public final int maxIndex = 99;
    /**
     * Cleared and refilled by loadDevices on each scan hit; the copy-on-write list lets readers
     * iterate a snapshot while it is being refilled.
     */
    public static List<DcBlueDevice> devices = new CopyOnWriteArrayList();//最新扫到的蓝牙设备
    public static BlueManager blueManager;
    public static SwipeListener swipeListener;//刷卡接口
    /**
     * Set by the queryDeviceState worker; a null value means no result, and then message 1065 is
     * not sent.
     */
    public static Map<String, String> cardDataMap = null;
    /**
     * Busy flag shared by all instances and threads: set by rejectIfBusy and the workers, cleared
     * by the workers, by most MessageHandler cases and by every ErrorHandler code except 1071.
     */
    public static boolean reading = false;
    /**
     * 0 means a first connect attempt and 1 means the mode-switch retry is running; success,
     * disconnect and the final failure all reset it to 0.
     */
    public static int reconnectTimes = 0;
    public static DcBlueDevice currentDevice;//当前蓝牙设备
    /**
     * The instance that last called connectDevice; onConnectState reconnects with this instance's
     * address.
     */
    private static DCSwiperCtrl connectingCtrl;

    public static boolean deviceInfoFetched = false;
    /**
     * Holds the boolean from queryDevice, which message 1047 hands to onDeviceInfoResult; message
     * 1046 reads it too.
     */
    public static boolean swipeSuccess = false;
    public static String trackData = "";// 2、3磁
    public static String cardNumber = "";// 卡号
    public static Map<String, String> tlvMap = null; //IC卡返回

    /**
     * Both handlers are bound to the main looper when the class loads, so every listener callback
     * runs on the main thread, whichever worker posted the message.
     */
    public static Handler mainHandler = new MessageHandler();
    public static Handler errorHandler = new ErrorHandler();

    public String address;
    /**
     * In seconds: connectDevice multiplies it by 1000 before passing it to the manager.
     */
    public long timeout;
    public int swipeMode = 0;
    public String amount = "";

    /**
     * Set to 1, 2 or 3 by startSwipe according to the card kind the reader reports; it stays 0
     * until a swipe on this instance has read a card.
     */
    public char swipeType = 0;

    public static BlueManager getBlueManager() {
        return blueManager;
    }

    public static SwipeListener getSwiperListener() {
        return swipeListener;
    }

    /**
     * The listener is static, so setting it from any instance redirects the callbacks of every
     * instance.
     */
    public void setSwiperListener(SwipeListener swiperListener) {
        LogUtils2.logDebug("......enter setSwiperListener ......");
        swipeListener = null;
        swipeListener = swiperListener;
    }

   public DCSwiperCtrl(Context context) {
        this.context = context;
       LogUtils2.logError("DCSwipeCtrl,context="+context);

       //API 18以下不支持BLE
       setBleSupported(Config.bleForbidden?false:(Build.VERSION.SDK_INT<18?false:true));

        // blueManager is static and created only once. The listener it holds refers to the first
        // DCSwiperCtrl instance, so later instances share that instance's address and timeout for
        // scan callbacks; a connection retry uses the instance that last called connectDevice.
        if (blueManager == null) {
            LogUtils2.logDebug("create mBlueManager");
            blueManager = BlueManager.create(context, new BlueStateListener() {
                @Override
                public void onScanState(int state, DcBlueDevice dcDevice) {
                    String str = "scan state::" + state;
                    LogUtils2.logDebug(str);
                    if (state == 1) {
                        // Refreshes the static device list before anything below reads it.
                        reloadDevices(DCSwiperCtrl.this);
                        // During the mode-switch retry, a scan hit is only compared with the
                        // stored address. A hit that matches stops the scan and reconnects, and
                        // hits that don't match are not reported to the listener.
                        if (getReconnectTimes() == 1) {
                            for (int i=0;i<getDevices().size();i++){
                                if (getAddress(DCSwiperCtrl.this).equals(getDevices().get(i).getAddress())) {
                                    LogUtils2.logDebug("找到了同Mac不同模式的设备");
                                    DCSwiperCtrl.this.stopScan();
                                    DCSwiperCtrl.this.connectDevice(getAddress(DCSwiperCtrl.this),getTimeout(DCSwiperCtrl.this));
                                    return;
                                }
                            }
                        }else {
                            if (getMainHandler() != null) {
                                setCurrentDevice(dcDevice);
                                getMainHandler().sendEmptyMessage(1063);
                            }
                        }
                    } else if (state == 0) {
                        if (getMainHandler() != null) {
                            getMainHandler().sendEmptyMessage(1064);
                        }
                    } else if (state == 2) {
                        // A scan that ends during the retry without finding the target ends the
                        // retry: the counter goes back to 0 and the listener hears
                        // onConnectFailed.
                        if (getReconnectTimes() == 1) {
                            DCSwiperCtrl.setReconnectTimes(0);
                            if (getMainHandler() != null) {
                                getMainHandler().sendEmptyMessage(1002);
                            }
                        } else {
                            if (getMainHandler() != null) {
                                getMainHandler().sendEmptyMessage(1064);
                            }
                        }
                    } else if (state == 3) {
                        getErrorHandler().sendEmptyMessage(2010);
                    }
                }

                @Override
                public void onConnectState(int state, DcBlueDevice dcDevice) {
                    LogUtils2.logDebug("con state::" + state + ",mBlueReconnectTimes::" + DCSwiperCtrl.getReconnectTimes()
                            + ",isSupportBle::"+Config.bleSupported+",isSupportAutoSwitch::"+ Config.switchEnabled);

                    if (state == 0) {
                        // Only one retry can happen: it needs the counter at 0 and both BLE
                        // support and switching on. It flips Config.bleEnabled, raises the counter
                        // to 1 and connects again with a 10 s timeout. Example: a connect with
                        // bleEnabled false fails, so bleEnabled becomes true, the counter goes
                        // from 0 to 1, and the reader is connected again. If that connect also
                        // fails, the counter is 1, so the else branch resets it and sends 1002.
                        if (DCSwiperCtrl.getReconnectTimes() == 0 && Config.bleSupported && Config.switchEnabled){
                            LogUtils2.logDebug("蓝牙模式切换连接");
                            if (Config.bleEnabled){
                                setBleMode(DCSwiperCtrl.this, false);
                            }else {
                                setBleMode(DCSwiperCtrl.this, true);
                            }
                            DCSwiperCtrl.incrementReconnectTimes();
                            LogUtils2.logDebug("直接连接");
                            connectingCtrl.connectDevice(getAddress(connectingCtrl), 10L);
                        }else {
                            LogUtils2.logDebug("蓝牙连接失败");
                            DCSwiperCtrl.setReconnectTimes(0);
                            if (getMainHandler() != null) {
                                getMainHandler().sendEmptyMessage(1002);
                            }
                        }
                    } else if (state == 1) {
                        // Success resets the counter so the next failure may retry again, and
                        // message 1001 calls onConnected.
                        DCSwiperCtrl.setReconnectTimes(0);
                        if (getMainHandler() != null) {
                            getMainHandler().sendEmptyMessage(1001);
                        }
                    } else {
                        // Message 1004 also clears reading, so a command cut off by the disconnect
                        // does not leave the class busy.
                        DCSwiperCtrl.setReconnectTimes(0);
                        if (getMainHandler() != null) {
                            getMainHandler().sendEmptyMessage(1004);
                        }
                    }
                }
            });
        }
   }
    /**
     * 停止扫描
     */
    public void stopScan() {
        LogUtils2.logDebug("......enter stopScan ......" + blueManager);
        if (blueManager != null){
            blueManager.stopScan();
        }
    }

    /**
     * 断开连接
     */
    public void disconnectDevice() {
        LogUtils2.logDebug("......enter disconnectDevice ......" + blueManager);
        if (blueManager != null){
            blueManager.disconnect();
        }
    }

    /**
     * 是否已连接
     * @return
     */
    public boolean isConnected() {
        boolean connected = false;
        // Reads the static manager through the instance; the result is false before any
        // constructor has created it.
        if (this.blueManager != null) {
            connected = this.blueManager.isConnected();
        } else {
            LogUtils2.logDebug("......mBlueManager is null");
        }
        return connected;
    }

    /**
     * 查询设备状态
     */
    public void queryDeviceState() {
        LogUtils2.logDebug("......enter getDeviceInfo ......");
        // On success this has already set reading to true, so every early return after this point
        // has to clear reading itself.
        if (rejectIfBusy()){
            return;
        }
        // Sleeps on the calling thread for up to 500 ms before the worker starts.
        this.waitMinInterval();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DCSwiperCtrl.setReading(true);
                DCSwiperCtrl.setCardDataMap(DCSwiperCtrl.getBlueManager().queryDeviceState(DCSwiperCtrl.getErrorHandler()));
                DCSwiperCtrl.setReading(false);
                // A null map sends no message from here; reading is already cleared, so the next
                // command is accepted.
                if (DCSwiperCtrl.getCardDataMap() != null) {
                    DCSwiperCtrl.getMainHandler().sendEmptyMessage(1065);
                }
            }
        }).start();
    }

    /**
     * 刷卡，未连接或正在处理时不执行
     */
    public void startSwipe(int mode, String amount, long timeout) {
        // Stores mode unchanged, before the busy check, so even a rejected call overwrites this
        // instance's swipe mode.
        swipeMode = Integer.parseInt(String.valueOf(mode));
        if (rejectIfBusy()){
            return;
        }
        // A null or empty amount is sent to the reader as "0.00".
        if (amount != null && !"".equals(amount)) {
            this.amount = amount;
        } else {
            this.amount = "0.00";
        }
        waitMinInterval();
        // reading is also set here on the caller's thread before the worker starts. A second call
        // made right after this one is therefore rejected as busy.
        reading = true;
        if (swipeListener != null) {
            swipeListener.onSwipeStart();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DCSwiperCtrl.getBlueManager() != null) {
                        // The timeout is passed to swipeCard as given and cast to int, without the
                        // conversion to milliseconds that connectDevice applies. The map's key
                        // "01" carries the card kind.
                        Map<String, Integer> map = DCSwiperCtrl.getBlueManager().swipeCard(DCSwiperCtrl.getSwipeMode(DCSwiperCtrl.this), DCSwiperCtrl.getAmount(DCSwiperCtrl.this), '\003', (int) timeout, DCSwiperCtrl.getErrorHandler());
                        LogUtils2.logDebug("startCSwiper end......");
                        // A null map or a missing "01" key ends the worker without a message; the
                        // finally block still clears reading.
                        if (map == null) return;

                        if (map.get("01") == null) return;

                        int type = ((Integer)map.get("01")).intValue();

                        // Keeps the 500 ms gap between the swipe command and the read command that
                        // follows.
                        DCSwiperCtrl.pauseBetweenCalls(DCSwiperCtrl.this);

                        // Kinds 1 to 3 each read a TLV map, add TAG59, set swipeType and the
                        // CRADTYPE and ICCARDFLAG entries, then post 1073. Example: kind 3 calls
                        // readTrackChip and sets swipeType 3, CRADTYPE "0" and ICCARDFLAG "3". Any
                        // kind outside 1 to 4 sends nothing.
                        switch (type) {
                            case 1:
                                // Kind 1 reads without mode or amount and is the only one marked
                                // with CRADTYPE "1".
                                DCSwiperCtrl.setTlvMap(DCSwiperCtrl.getBlueManager().readTrack(DCSwiperCtrl.getErrorHandler()));
                                if (DCSwiperCtrl.getTlvMap() == null) return;
                                // getTag59 may send one or two more device commands on this
                                // thread, and each of them sets and then clears reading.
                                DCSwiperCtrl.getTlvMap().put("TAG59", DCSwiperCtrl.getTag59(DCSwiperCtrl.this));
                                DCSwiperCtrl.setSwipeType(DCSwiperCtrl.this, '\001');
                                DCSwiperCtrl.getTlvMap().put("CRADTYPE", "1");
                                DCSwiperCtrl.getTlvMap().put("ICCARDFLAG", "1");
                                DCSwiperCtrl.getMainHandler().sendEmptyMessage(1073);
                                break;
                            case 2:
                                DCSwiperCtrl.setTlvMap(DCSwiperCtrl.getBlueManager().readTrackByMode(DCSwiperCtrl.getSwipeMode(DCSwiperCtrl.this), DCSwiperCtrl.getAmount(DCSwiperCtrl.this), DCSwiperCtrl.getErrorHandler()));
                                if (DCSwiperCtrl.getTlvMap() == null) return;
                                DCSwiperCtrl.getTlvMap().put("TAG59", DCSwiperCtrl.getTag59(DCSwiperCtrl.this));
                                DCSwiperCtrl.setSwipeType(DCSwiperCtrl.this, '\002');
                                DCSwiperCtrl.getTlvMap().put("CRADTYPE", "0");
                                DCSwiperCtrl.getTlvMap().put("ICCARDFLAG", "2");
                                DCSwiperCtrl.getMainHandler().sendEmptyMessage(1073);
                                break;
                            case 3:
                                DCSwiperCtrl.setTlvMap(DCSwiperCtrl.getBlueManager().readTrackChip(DCSwiperCtrl.getSwipeMode(DCSwiperCtrl.this), DCSwiperCtrl.getAmount(DCSwiperCtrl.this), DCSwiperCtrl.getErrorHandler()));
                                if (DCSwiperCtrl.getTlvMap() == null) return;
                                DCSwiperCtrl.getTlvMap().put("TAG59", DCSwiperCtrl.getTag59(DCSwiperCtrl.this));
                                DCSwiperCtrl.setSwipeType(DCSwiperCtrl.this, '\003');
                                DCSwiperCtrl.getTlvMap().put("CRADTYPE", "0");
                                DCSwiperCtrl.getTlvMap().put("ICCARDFLAG", "3");
                                DCSwiperCtrl.getMainHandler().sendEmptyMessage(1073);
                                break;
                            case 4:
                                // Kind 4 reads no card data and reaches the listener as onTimeout.
                                DCSwiperCtrl.getMainHandler().sendEmptyMessage(1071);
                                break;
                        }
                    } else {
                        LogUtils2.logError("startCSwiper... m_blueManager is null");
                    }
                } finally {
                    DCSwiperCtrl.setReading(false);
                }
            }
        }).start();
    }


    /**
     * 连接指定设备
     */
    public void connectDevice(String address, long timeout) {
        // Stored before connecting because the scan callback and the retry in onConnectState read
        // them back later.
        this.address = address;
        this.timeout = timeout;
        connectingCtrl = this;

        LogUtils2.logDebug("......enter connectDevice ......" + blueManager);

        //判断类型
        if (Config.bleForbidden|| !Config.bleSupported){
            setBleEnabled(false);
            setSwitchEnabled(false);
        }else if (getReconnectTimes() == 0) {
            LogUtils2.logDebug("连接类型处理");
            //按扫描记录识别目标设备的连接类型
            for (DcBlueDevice dev : blueManager.getDevices()){
                if (address.equals(dev.getAddress())){
                    parseScanRecord(dev.getScanRecord());
                }
            }
        }
        // Seconds become milliseconds, for example 10 becomes 10000. The outcome arrives later
        // through onConnectState, not as a return value.
        blueManager.connect(getErrorHandler(), address, timeout * 1000L);
    }

    /**
     * 开始查询设备
     *  @param field14
     * @param serno
     * @param termsvrdata
     */
    public void queryDeviceInfo(final String field14, final String serno, final String termsvrdata) {
        LogUtils2.logDebug("......enter getDeviceInfo ......");
        if (rejectIfBusy()){
            return;
        }
        // All three inputs empty: reading, which rejectIfBusy has just claimed, is released, and
        // error 1009 reaches onError.
        if (TextUtils.isEmpty(field14) && TextUtils.isEmpty(serno) && TextUtils.isEmpty(termsvrdata)) {
            reading = false;
            getErrorHandler().sendEmptyMessage(1009);
            return;
        }
        waitMinInterval();
		swipeSuccess = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                DCSwiperCtrl.setReading(true);
                // Message 1047 is sent whatever queryDevice returns; the handler passes the stored
                // boolean to onDeviceInfoResult.
                swipeSuccess = DCSwiperCtrl.getBlueManager().queryDevice(field14, serno, termsvrdata);
                DCSwiperCtrl.setReading(false);
                DCSwiperCtrl.getMainHandler().sendEmptyMessage(1047);
            }
        }).start();
    }

    /**
     * 查询设备，通过指令方式
     */
    public void queryDeviceInfoByData(final byte[] data) {
        LogUtils2.logDebug("......enter getDeviceInfo ......");
        if (rejectIfBusy()){
            return;
        }
        // Null or empty data is refused the same way as empty inputs in queryDeviceInfo: reading
        // is released and 1009 is sent.
        if (data == null || data.length == 0) {
            reading = false;
            getErrorHandler().sendEmptyMessage(1009);
            return;
        }
		// Cleared first, so a worker that gets back null or an empty string sends no 1049 and no
		// stale data is reported.
		trackData = "";
        waitMinInterval();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DCSwiperCtrl.setReading(true);
                trackData = DCSwiperCtrl.getBlueManager().readDeviceInfoFromData(data, true, DCSwiperCtrl.getErrorHandler());
                DCSwiperCtrl.setReading(false);
                if (!TextUtils.isEmpty(trackData)) {
                    DCSwiperCtrl.getMainHandler().sendEmptyMessage(1049);
                }
            }
        }).start();
    }

	/**
     * 按读卡模式获取卡号
     * @param readCardMode
     */
    public void startSwipeByType(final int readCardMode) {
        LogUtils2.logDebug("......enter getDeviceInfo ......");
        if (rejectIfBusy()){
            return;
        }
		cardNumber = "";
        waitMinInterval();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only swipeType 1, which startSwipe sets for kind 1, counts as magnetic; 0, 2 and
                // 3 all pass 0 to readCardNumber.
                boolean isMagcard = (DCSwiperCtrl.getSwipeType(DCSwiperCtrl.this) == 1);
                setReading(true);
                cardNumber = DCSwiperCtrl.getBlueManager().readCardNumber(isMagcard ? 1 : 0, DCSwiperCtrl.getSwipeMode(DCSwiperCtrl.this), DCSwiperCtrl.getAmount(DCSwiperCtrl.this), readCardMode, getErrorHandler());
                setReading(false);
                // An empty string still counts as a result and reaches onCardNumber; only null is
                // held back.
                if (cardNumber != null) {
                    getMainHandler().sendEmptyMessage(1032);
                }
            }
        }).start();
    }

    /**
     * 设置是否启用BLE（需API 18及以上）
     */
    private void setBleEnabled(boolean enabled) {
        // The API check means that below level 18 this flag stays false whatever the scan record
        // or the retry asks for.
        Config.bleEnabled =   (enabled && Build.VERSION.SDK_INT>=18) ;
    }

    /**
     * 设置是否支持蓝牙自动切换
     * @param enabled
     */
    private void setSwitchEnabled(boolean enabled) {
        Config.switchEnabled = (enabled && Build.VERSION.SDK_INT>=18);
    }

    public static void setBleSupported(boolean supported) {
        Config.bleSupported = supported;
    }

    /**
     * Any exception is logged and swallowed, which can leave the list only partly refilled.
     */
    private void loadDevices() {
        try {
            devices.clear();
            if (blueManager != null) {
                List<DcBlueDevice> devs = blueManager.getDevices();
                for (DcBlueDevice dev : devs) {
                    LogUtils2.logError("address::"+dev.getAddress());
                    devices.add(dev);
                }
            }
        } catch (Exception e) {
            LogUtils2.logError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 未连接或正在处理时不接受新指令
     * @return true已拒绝，false可执行
     */
    private boolean rejectIfBusy() {
        // Message 1003 clears reading and calls onBusy. The connection check runs outside the
        // lock, so it does not claim the flag.
        if (!isConnected()) {
            mainHandler.sendEmptyMessage(1003);
            return true;
        }
        // reading is a plain static flag shared by every instance and thread. It is checked and
        // set together here, so a second caller is rejected until the command finishes.
        synchronized (DCSwiperCtrl.class) {
            if (reading) {
                errorHandler.sendEmptyMessage(1007);
                return true;
            }
            reading = true;
        }
        return false;
    }

    /**
     * Example: if Timing.lastCallMillis was 200 ms ago it sleeps 300 ms, and if it was 600 ms ago
     * wait is -100 and there is no sleep. This method reads the timestamp but never updates it.
     */
    private void waitMinInterval() {
        long wait = 500L - (System.currentTimeMillis() - Timing.lastCallMillis);
        if (wait > 0L) {
            SystemClock.sleep(wait);
        }
    }

    // 获取TAG59
    private String fetchTag59() {
        String tag59 = "";
        try {
            if (!Config.tag59Fetched) {
                String deviceInfo = readDeviceInfo();
                Config.tag59Fetched = true;
                if (TextUtils.isEmpty(deviceInfo)) {
                    Config.tag59Cache = "";
                    return "";
                }
                Config.tag59Cache = deviceInfo;
                if (!TextUtils.isEmpty(Config.tag59Cache)) {
                    return readTag59();
                }
                return tag59;
            } else {
                if (TextUtils.isEmpty(Config.tag59Cache)) {
                    return "";
                }
                return readTag59();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag59;
    }

    /**
     * Leaves reading false on return, even when it runs inside a swipe worker whose command is
     * still in progress.
     */
    private String readTag59() {
        LogUtils2.logDebug("......enter get59String ......");
        String tag59String = null;
        reading = true;
        tag59String = blueManager.getTag59();
        reading = false;
        return tag59String;
    }

    /**
     * Keeps the 500 ms spacing before the device-info command, then sets and clears reading around
     * it.
     */
    private String readDeviceInfo() {
        LogUtils2.logDebug("......enter getDeviceInfoData ......");
        waitMinInterval();
        String deviceInfoData = null;
        reading = true;
        deviceInfoData = blueManager.getDeviceInfoData();
        reading = false;
        return deviceInfoData;
    }

    /**
     * 识别蓝牙连接类型
     * @param scanRecord
     */
    private void parseScanRecord(byte[] scanRecord) {
        // The first FF item that matches decides both flags and returns. A record with items but
        // no match, or no parsed items at all, sets BLE and switching off.
        ArrayList<TagItem> items = DataUtils.parseTagItems(scanRecord);
        if (items != null && items.size() != 0) {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                TagItem item = (TagItem) iter.next();
                String value = item.getValue();
                String tagStr = item.getTag();
                // The block must be an FF tag whose value starts with 5A6867 and ends with A5.
                // Characters 6 to 8 then pick the mode: 02 means dual mode with switching, 03
                // means BLE only, and anything else means no BLE. A value shorter than 8
                // characters does not match.
                if ("FF".equalsIgnoreCase(tagStr) && value != null && value.length() >= 8 && "5A6867".equalsIgnoreCase(value.substring(0, 6)) && "A5".equalsIgnoreCase(value.substring(value.length() - 2))) {
                    String sub = value.substring(6, 8);
                    //蓝牙与切换
                    if ("02".equalsIgnoreCase(sub)) {
                        LogUtils2.logError("支持BLE且支持切换，双模");
                        setBleEnabled(true);
                        setSwitchEnabled(true);
                    } else if ("03".equalsIgnoreCase(sub)) {
                       LogUtils2.logError("支持BLE但不支持切换，单模");
                        setBleEnabled(true);
                        setSwitchEnabled(false);
                    } else {
                        LogUtils2.logError("不支持BLE且不支持切换（内），假双模");
                        setBleEnabled(false);
                        setSwitchEnabled(false);
                    }
                    return;
                }
            }

            LogUtils2.logError("不支持BLE且不支持切换，单模");
            setBleEnabled(false);
            setSwitchEnabled(false);
        } else {
            LogUtils2.logError("不支持BLE且不支持切换（外），单模");
            setBleEnabled(false);
            setSwitchEnabled(false);
        }

    }

    /**
     * These static wrappers let the listener and worker threads reach this instance's private
     * helpers and fields.
     */
    public static void reloadDevices(DCSwiperCtrl swiped) {
        swiped.loadDevices();
    }

    public static void setBleMode(DCSwiperCtrl swiped, boolean enabled) {
        swiped.setBleEnabled(enabled);
    }

    public static void pauseBetweenCalls(DCSwiperCtrl swiped) {
        swiped.waitMinInterval();
    }

	public static char setSwipeType(DCSwiperCtrl swiped, char type) {
        swiped.swipeType = type;
        return type;
    }

    public static char getSwipeType(DCSwiperCtrl swiped) {
        return swiped.swipeType;
    }

    public static int getSwipeMode(DCSwiperCtrl swiped) {
        return swiped.swipeMode;
    }

    public static String getAmount(DCSwiperCtrl swiped) {
        return swiped.amount;
    }

    public static String getTag59(DCSwiperCtrl swiped) {
        return swiped.fetchTag59();
    }

    public static int getReconnectTimes() {
        return reconnectTimes;
    }

    /**
     * Returns the old value: a counter at 0 returns 0 and is left at 1.
     */
    public static int incrementReconnectTimes() {
        return reconnectTimes++;
    }

    public static String getAddress(DCSwiperCtrl swiped) {
        return swiped.address;
    }

    public static long getTimeout(DCSwiperCtrl swiped) {
        return swiped.timeout;
    }
    public static Handler getErrorHandler() {
        return errorHandler;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static DcBlueDevice setCurrentDevice(DcBlueDevice dev) {
        currentDevice = dev;
        return dev;
    }

    public static DcBlueDevice getCurrentDevice() {
        return currentDevice;
    }

    public static int setReconnectTimes(int reconnect) {
        reconnectTimes = reconnect;
        return reconnect;
    }

    public static boolean setReading(boolean is) {
        reading = is;
        return is;
    }

    public static boolean setSwipeSuccess(boolean success) {
        swipeSuccess = success;
        return success;
    }

    public static boolean getSwipeSuccess() {
        return swipeSuccess;
    }

    public static Map<String, String> setCardDataMap(Map<String, String> cardDataMap) {
        DCSwiperCtrl.cardDataMap = cardDataMap;
        return cardDataMap;
    }

    public static Map<String, String> getCardDataMap() {
        return cardDataMap;
    }

    public static Map<String, String> setTlvMap(Map<String, String> cardDataMap) {
        tlvMap = cardDataMap;
        return cardDataMap;
    }

    public static Map<String, String> getTlvMap() {
        return tlvMap;
    }

    public static String setTrackData(String data) {
        trackData = data;
        return data;
    }

    public static String getTrackData() {
        return trackData;
    }

    public static String setCardNumber(String number) {
        cardNumber = number;
        return number;
    }

    public static String getCardNumber() {
        return cardNumber;
    }

    /**
     * Returns the live shared list, so callers see later refills by loadDevices.
     */
    public static List<DcBlueDevice> getDevices() {
        return devices;
    }

    /**
     * 消息句柄：正常
     */
    private static class MessageHandler extends Handler {
        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils2.logDebug("正常流程：" + msg.what);
            switch (msg.what) {
                case 1001: //连接成功
                    if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onConnected();
                    }
                    break;
                case 1002: //连接失败
                    DCSwiperCtrl.setReading(false);
                    if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onConnectFailed();
                    }
                    break;
                case 1003: //未连接
                    DCSwiperCtrl.setReading(false);
                    if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onBusy();
                    }
                    break;
                case 1004:
                	DCSwiperCtrl.setReading(false);
                	if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onDisconnected();
                    }
                	break;
                case 1032: 
                	DCSwiperCtrl.setReading(false);
                    LogUtils2.logDebug("mSwipeListener==null?" + (DCSwiperCtrl.getSwiperListener() == null));
                	if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onCardNumber(DCSwiperCtrl.getCardNumber());
                    }
                    break;
                case 1049:  //检测到二、三磁道数据
                    DCSwiperCtrl.setReading(false);
                    LogUtils2.logDebug("mSwipeListener==null?" + (DCSwiperCtrl.getSwiperListener() == null));
                    if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onTrackData(DCSwiperCtrl.getTrackData());
                    }
                    break;
                case 1068:
                    if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onEvent();
                    }
                    break;
                case 1046:
                    DCSwiperCtrl.setReading(false);
                    LogUtils2.logDebug("mSwipeListener==null?" + (DCSwiperCtrl.getSwiperListener() == null));
                    if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onSwipeResult(DCSwiperCtrl.getSwipeSuccess());
                    }
                    break;
                case 1047:   //返回查询设备结果
                    DCSwiperCtrl.setReading(false);
                    LogUtils2.logDebug("mSwipeListener==null?" + (DCSwiperCtrl.getSwiperListener() == null));
                    if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onDeviceInfoResult(DCSwiperCtrl.getSwipeSuccess());
                    }
                    break;
                case 1065:
                	DCSwiperCtrl.setReading(false);
                	LogUtils2.logDebug("mSwipeListener==null?" + (DCSwiperCtrl.getSwiperListener() == null));
                	if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onCardData(DCSwiperCtrl.getCardDataMap());
                    }
                    break;
                // Clears reading without calling the listener.
                case 1066:
                    DCSwiperCtrl.setReading(false);
                    LogUtils2.logDebug("mSwipeListener==null?" + (DCSwiperCtrl.getSwiperListener() == null));
                    break;
                case 1064: //扫描结束
                    if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onScanEnd();
                    }
                    break;
                case  1063: //搜索到某个设备
                    if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onDeviceFound(DCSwiperCtrl.getCurrentDevice());
                    }
                    break;
                case 1071: //超时
                    if (DCSwiperCtrl.getSwiperListener() != null) {
                        DCSwiperCtrl.getSwiperListener().onTimeout();
                    }
                    break;
                // Clears reading without any listener callback, whether or not a listener is set.
                case 1072:
                    DCSwiperCtrl.setReading(false);
                    LogUtils2.logDebug("mSwipeListener==null?" + (DCSwiperCtrl.getSwiperListener() == null));
                    if (DCSwiperCtrl.getSwiperListener() == null) {
                        // 无监听时再次复位并记录
                        DCSwiperCtrl.setReading(false);
                        LogUtils2.logDebug("mSwipeListener==null?" + (DCSwiperCtrl.getSwiperListener() == null));
                    }
                    break;
                // Before the map goes to onTlvData, its TRACK2 hex string is turned into bytes,
                // then into chars, upper-cased and written back; this conversion runs only when a
                // listener is set.
                case 1073:
                    DCSwiperCtrl.setReading(false);
                    LogUtils2.logDebug("mSwipeListener==null?" + (DCSwiperCtrl.getSwiperListener() == null));
                    if (DCSwiperCtrl.getSwiperListener() != null) {
                        String str = DCSwiperCtrl.getTlvMap().get("TRACK2");
                        char[] chars = DataUtils.bytesToChars(DataUtils.hexToBytes(str));
                        str = new String(chars).toUpperCase();
                        DCSwiperCtrl.getTlvMap().put("TRACK2", str);
                        DCSwiperCtrl.getSwiperListener().onTlvData(DCSwiperCtrl.getTlvMap());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 消息句柄：错误
     */
    private static class ErrorHandler extends Handler {
        public ErrorHandler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(Message msg) {
            LogUtils2.logDebug("错误流程：" + msg.what + "," + ErrorMessages.getMessage(msg.what));
            if (1071 == msg.what){  //转交正常流程处理
                DCSwiperCtrl.getMainHandler().sendEmptyMessage(1071);
            }else {
                if (DCSwiperCtrl.getSwiperListener() != null) {
                    DCSwiperCtrl.getSwiperListener().onError(msg.what, ErrorMessages.getMessage(msg.what));
                }
                DCSwiperCtrl.setReading(false);
            }
        }
    }
}
