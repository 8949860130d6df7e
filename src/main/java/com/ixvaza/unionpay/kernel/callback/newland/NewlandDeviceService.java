/*
 * Wraps the Newland device manager behind DeviceOperator and reports every outcome to the
 * NewlandCallback given at construction. The expected order is init (which stores the context),
 * then connect, then loadWorkingKeys, before startCardRead, startPinInput or calcMac2. Each
 * operation fetches a module from the connected device and calls it on the caller's thread.
 * startCardRead blocks until the reader reports which interface was used. It then runs EMV, an
 * encrypted swipe read or a contactless read, and the card data reaches the callback as a map.
 * Failures become numeric codes, and most handlers check the link first so they can report 1010
 * for a disconnect.
 */
package com.ixvaza.unionpay.kernel.callback.newland;

import android.content.Context;
import android.os.Handler;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.ixvaza.unionpay.component.util.HexUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NewlandDeviceService implements DeviceOperator {

    /**
     * Set by init and passed to the EMV module on each getEmvModule call, so init must run before
     * an IC card read.
     */
    private Context context;
    /**
     * Passed as the model name argument to every encrypted swiper read in this class.
     */
    private final String modelName = "BY_UNIONPAY_MODEL";
    /**
     * Driver class name handed to DeviceManager.init.
     */
    private final String driverName = "com.newland.me.ME3xDriver";
    private NewlandCallback callback = null;
    /**
     * Obtained once in the constructor; every device operation goes through this shared manager.
     */
    private DeviceManager deviceManager;
    /**
     * 设备logger
     */
    private DeviceLogger logger = DeviceLoggerFactory
            .getLogger(NewlandDeviceService.class);

    /**
     * The callback must be non-null, because every result in this class is delivered through it
     * without a null check.
     */
    public NewlandDeviceService(NewlandCallback callback) {
        deviceManager = ConnUtils.getDeviceManager();
        this.callback = callback;
    }

    /**
     * Returns the event only if it succeeded. A user cancel returns null with no report. Any other
     * failure reports 1009 and returns null, using the timeout message when the event's exception
     * is a RuntimeException and the open-reader error message otherwise. Callers treat null as a
     * cancel.
     */
    private <T extends AbstractProcessDeviceEvent> T checkEventSuccess(T evt, int errType) {
        if (!evt.isSuccess()) {
            if (evt.isUserCanceled()) {
                return null;
            }
            else if ((evt.getException() != null) && (evt.getException() instanceof RuntimeException)) {
                callback.onError(1009, "读卡超时");
            } else {
                callback.onError(1009, "打开读卡器遇到错误");
            }
            return null;
        }
        return evt;
    }

    /**
     * 获取读卡模块实例
     * @return
     */
    private EmvModule getEmvModule() {
        // The EMV module is initialised again with the stored context on every call.
        EmvModule emvModule = (EmvModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
        emvModule.initEmvModule(context);
        return emvModule;
    }

    /**
     * Any SDK exception counts as not connected; the error handlers use this to choose between the
     * disconnect code and their own code.
     */
    private boolean isConnected() {
        try {
            return deviceManager.isConnected();
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a new list of 21 EMV tag numbers on each call; onRequestOnline passes it to
     * setExternalInfoPackage and sends the packed TLV as hex under ICDATA.
     */
    private List<Integer> getExternalInfoTags() {
        List<Integer> taglist = new ArrayList<Integer>();
        taglist.add(0x9f26);
        taglist.add(0x9f27);
        taglist.add(0x9f10);
        taglist.add(0x9f37);
        taglist.add(0x9f36);
        taglist.add(0x95);
        taglist.add(0x9a);
        taglist.add(0x9c);
        taglist.add(0x9f02);
        taglist.add(0x5F2A);
        taglist.add(0x82);
        taglist.add(0x9f1a);
        taglist.add(0x9f03);
        taglist.add(0x9f33);
        taglist.add(0x9f34);
        taglist.add(0x9f35);
        taglist.add(0x9f1e);
        taglist.add(0x84);
        taglist.add(0x9F09);
        taglist.add(0x9f41);
        taglist.add(0x9F63);
        return taglist;
    }

    /**
     * Turns the SDK's callback delivery into a blocking wait for one event: onEvent stores the
     * event and signals, and await waits for that signal. Each instance serves a single event,
     * since signaled is never reset.
     */
    private class SyncEventListener<T extends DeviceEvent> implements DeviceEventListener<T> {
        private final Object lock = new Object();
        private boolean signaled = false;
        private T event;

        /**
         * Checking signaled under the lock lets await return at once when the event arrived before
         * the wait began, instead of waiting for a notify that has already happened.
         */
        void await() throws InterruptedException {
            synchronized(lock) {
                if(!signaled) {
                    lock.wait();
                }
            }
        }

        @Override
        public Handler getUIHandler() {
            return null;
        }

        @Override
        public void onEvent(T domain, Handler handler) {
            // The event is written before the synchronized block, but setting signaled under lock
            // and await taking the same lock make this write visible to the thread that reads
            // event after await returns.
            this.event = domain;
            synchronized (lock) {
                signaled = true;
                lock.notify();
            }
        }
    }

    /**
     * EMV handler created for each card read. Only onRequestOnline, onFallback and onError report
     * to the callback; the application selection, confirmation, PIN entry and finish steps do
     * nothing here.
     */
    private class EmvListenerImpl implements EmvCallback {
        /**
         * Used by startCardRead to report a cancelled or empty read as onCardReadStop.
         */
        public void notifyCancel() {
            callback.onCardReadStop();
        }

        @Override
        public void onRequestSelectApplication(EmvTransController transController, EmvTransInfo emvTransInfo) throws Exception {

        }

        @Override
        public void onRequestTransferConfirm(EmvTransController transController, EmvTransInfo emvTransInfo) throws Exception {

        }

        @Override
        public void onRequestPinEntry(EmvTransController transController, EmvTransInfo emvTransInfo) throws Exception {

        }

        @Override
        public void onRequestOnline(EmvTransController transController, EmvTransInfo transinfo) throws Exception {
            try {
                Map<String, String> cardData = new HashMap<String, String>();

                // Card number and sequence number come from the EMV transaction, the requested
                // tags are packed into a TLV package, and expiry and track 2 come from a separate
                // encrypted swiper read.
                TLVPackage tlvp = transinfo.setExternalInfoPackage(getExternalInfoTags());
                SwipResult swipResult = readSwipResult(Const.CardType.ICCARD);
                // CARDTYPE 0 with ICCARDFLAG 01 marks a contact IC read in the map; swiped and
                // contactless reads use CARDTYPE 2 with ICCARDFLAG 02.
                cardData.put("CARDTYPE", "0");
                cardData.put("ICCARDFLAG", "01");
                cardData.put("CARDNUMBER", transinfo.getCardNo());
                cardData.put("CRDSQN", transinfo.getCardSequenceNumber());
                cardData.put("EXPIRED", swipResult.getValidDate());
                // The encrypted track 2 bytes are decoded as UTF-8 text into the map.
                cardData.put("TRACK2", new String(swipResult.getSecondTrackData(), "utf8"));
                cardData.put("ICDATA", ISOUtils.hexString(tlvp.pack()));
                callback.onCardData(cardData);
            }
            catch (Exception e) {
                // Any exception while building the map, including one raised when readSwipResult
                // returned null, is reported as 1003 and no card data is sent.
                callback.onError(1003, "获取磁道密文失败");
            }
        }

        public void sendIcCardData(EmvTransInfo transInfo) {
            try {
                Map<String, String> cardData = new HashMap<String, String>();
                TLVPackage tlvp = transInfo.setExternalInfoPackage(getExternalInfoTags());
                SwipResult swipResult = readSwipResult(Const.CardType.ICCARD);
                cardData.put("CARDTYPE", "1");
                cardData.put("ICCARDFLAG", "01");
                cardData.put("CARDNUMBER", transInfo.getCardNo());
                cardData.put("CRDSQN", transInfo.getCardSequenceNumber());
                cardData.put("EXPIRED", swipResult.getValidDate());
                cardData.put("TRACK2", new String(swipResult.getSecondTrackData(), "utf8"));
                cardData.put("ICDATA", ISOUtils.hexString(tlvp.pack()));
                callback.onCardData(cardData);
            }
            catch (Exception e) {
                callback.onError(1003, "获取磁道密文失败");
            }
        }

        @Override
        public void onEmvFinished(boolean b, EmvTransInfo transInfo) throws Exception {

        }

        @Override
        public void onFallback(EmvTransInfo transInfo) throws Exception {
            // A fallback from chip to another interface ends the flow as error 1003; no card data
            // is sent.
            callback.onError(1003, "交易降级");
        }

        @Override
        public void onError(EmvTransController transController, Exception e) {
            callback.onError(1003, "交易失败");
        }

        public void onMagStripeFailed(String errMessage) {
            callback.onError(1003, "磁条卡刷卡失败");
        }

        /**
         * Builds the card map for both swiped and contactless results, taking the card number from
         * the result's account. A missing track 2 becomes an empty string, while a missing track 3
         * becomes the text "null".
         */
        public void sendSwipCardData(SwipResult swipResult) {
            byte[] trackData2 = swipResult.getSecondTrackData();
            byte[] trackData3 = swipResult.getThirdTrackData();
            try {
                Map<String, String> cardData = new HashMap<String, String>();
                cardData.put("CARDTYPE", "2");
                cardData.put("ICCARDFLAG", "02");
                cardData.put("CARDNUMBER", swipResult.getAccount().getAcctNo());
                cardData.put("EXPIRED", swipResult.getValidDate());
                cardData.put("TRACK2", (trackData2 == null) ? "" : new String(trackData2, "UTF-8"));
                cardData.put("TRACK3", (trackData3 == null) ? "null" : new String(trackData3, "UTF-8"));
                callback.onCardData(cardData);
            }
            catch (Exception e) {
                callback.onError(1003, "获取磁道密文失败");
            }
        }
    }

    //读取磁条卡信息
    public SwipResult readSwipResult(Const.CardType cardType) {
        // Returns the result only on SUCCESS. The cardType argument does not change the read.
        try {
            Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
            // Reads only the second track, encrypted under working key index 3, the slot
            // loadWorkingKeys fills with the data key.
            SwipResult swipResult = swiper.readEncryptResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK}, new WorkingKey(3), modelName);
            if (swipResult.getRsltType() == SwipResultType.SUCCESS) {
                return swipResult;
            }
            // A non-success result returns null without any callback, so callers must handle null
            // themselves.
            return null;
        }
        catch (Exception e) {
            // An exception reports 1010 if the link is down, and otherwise 1003 with the
            // exception's message; null is returned in both cases.
            if (!isConnected()) {
                callback.onError(1010, "断开连接");
            }
            else {
                callback.onError(1003, e.getLocalizedMessage());
            }
            return null;
        }
    }

    //终端信息查询
    @Override
    public void queryDeviceInfo() {
        try {
            // The SDK's DeviceInfo object is passed to the callback as returned.
            com.newland.mtype.DeviceInfo deviceInfo = deviceManager.getDevice().getDeviceInfo();
            callback.onDeviceInfo(deviceInfo);
        }
        catch (Exception e) {
            if (!isConnected()) {
                callback.onError(1010, "断开连接");
            }
            else {
                callback.onError(1011, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void init(Context context, DeviceConnParams deviceConnParams) {
        // Stored before the manager is initialised so that getEmvModule can use it later.
        this.context = context;
        // Initialises the manager with the driver class name and connection parameters. The
        // listener casts each event it receives to ConnectionCloseEvent and forwards nothing to
        // the callback.
        deviceManager.init(context, driverName, deviceConnParams, new DeviceEventListener() {
                    @Override
                    public Handler getUIHandler() {
                        return null;
                    }
                    @Override
                    public void onEvent(com.newland.mtype.event.DeviceEvent deviceEvent, Handler handler) {
                        ConnectionCloseEvent evt = (ConnectionCloseEvent) deviceEvent;
                        evt.isSuccess();
                        evt.isFailed();
                    }
        });
        this.context = context;
    }

    //密钥注入
    @Override
    public void loadWorkingKeys(String trackData) {
        try {
            PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
            // trackData is a hex string with fixed-width fields: characters 0–32 hold the PIN key
            // and 32–40 its check value, 48–80 the MAC key and 80–88 its check, 96–128 the data
            // key and 128–136 its check. Characters 40–48 and 88–96 are skipped. It must be at
            // least 136 characters long, or substring throws into the catch.
            String pinkey = trackData.substring(0, 32);
            String pincheck = trackData.substring(32, 40);
            String mackey = trackData.substring(48, 80);
            String maccheck = trackData.substring(80, 88);
            String datakey = trackData.substring(96, 128);
            String datacheck = trackData.substring(128, 136);
            // The third arguments 2, 4 and 3 match the WorkingKey indexes used later: 2 for PIN
            // entry, 4 for calcMac2 and 3 for encrypted track reads. Any exception from these
            // three loads skips onKeysLoaded.
            pinInput.loadWorkingKeyAndVerify(WorkingKeyType.PININPUT, 1, 2, ISOUtils.hex2byte(pinkey), ISOUtils.hex2byte(pincheck));
            pinInput.loadWorkingKeyAndVerify(WorkingKeyType.MAC, 1, 4, ISOUtils.hex2byte(mackey), ISOUtils.hex2byte(maccheck));
            pinInput.loadWorkingKeyAndVerify(WorkingKeyType.DATAENCRYPT, 1, 3, ISOUtils.hex2byte(datakey), ISOUtils.hex2byte(datacheck));
            callback.onKeysLoaded();
        }
        catch (Exception e) {
            // Any failure, including a null or short trackData, reports 1010 if the link is down
            // and 1009 otherwise; nothing here undoes keys that were already loaded.
            if (!isConnected()) {
                callback.onError(1010, "断开连接");
            }
            else {
                callback.onError(1009, "写入密钥失败");
            }
        }
    }

    //读卡操作
    @Override
    public void startCardRead(String amt, int timeout) {
        isDeviceReady(); //判断设备是否初始化装载完成

        CardReader cardReader = (CardReader) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
        // Without a card reader module the read ends with 1003 before anything is opened.
        if (null == cardReader) {
            callback.onError(1003, "刷卡操作未掉起");
            return;
        }
        EmvListenerImpl listener = new EmvListenerImpl();
        // A non-numeric amt makes BigDecimal throw NumberFormatException. It is not caught here,
        // so it leaves the method before the reader opens.
        BigDecimal amount = new BigDecimal(amt);
        // The prompt amount keeps two decimals: "12.5" shows as 12.50 and "1234" as 1234.00.
        // Because the integer digit is optional, "0.5" shows as .50.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");

        //sync listener
        SyncEventListener syncListener = new SyncEventListener<OpenCardReaderEvent>();
        // Opens the swipe, contact and contactless readers together for timeout seconds, showing
        // the amount prompt and passing CardRule.UN_ALLOW_LOWER; the outcome arrives through
        // syncListener.
        cardReader.openCardReader(new OpenCardType[]{OpenCardType.SWIPER, OpenCardType.ICCARD, OpenCardType.NCCARD}, timeout, TimeUnit.SECONDS, "交易金额为" + decimalFormat.format(amount) + " 请插卡/刷卡/挥卡", CardRule.UN_ALLOW_LOWER, syncListener);
        try {
            callback.onCardReadStart();
            // onCardReadStart is reported first, then the calling thread blocks until syncListener
            // receives the reader event.
            syncListener.await();
        }
        catch (Exception e) {
            // An interruption during the wait cancels the reader and reports onCardReadStop.
            cardReader.cancelCardRead();
            listener.notifyCancel();
            return;
        }
        // A failed or cancelled open has already been reported by checkEventSuccess, so only
        // onCardReadStop follows here.
        OpenCardReaderEvent evt = checkEventSuccess((OpenCardReaderEvent) syncListener.event, 1003);
        if (null == evt) {
            listener.notifyCancel();
            return;
        }
        // A failed swipe is reported as 1003 here, before the opened readers are examined, and
        // onCardReadStop is not sent.
        if (evt.getCardResultType() == CardResultType.SWIPE_CARD_FAILED) {
            callback.onError(1003, "刷卡失败");
            return;
        }

        //读卡器已启动且无错误
        ModuleType[] moduels = evt.getOpenedCardReaders();
        // No opened reader is treated as a user cancel.
        if ((null == moduels) || (moduels.length <= 0)) {
            logger.info("start cardreader,but return is none!may user canceled?");
            listener.notifyCancel();
            return;
        }
        // More than one opened reader is reported as error 1003 rather than picking one.
        if (moduels.length > 1) {
            logger.warn("should return only one type of cardread action!but is " + moduels.length);
            callback.onError(1003, "刷卡错误");
            return;
        }

        // Exactly one opened reader remains, and its module type selects the contact EMV,
        // encrypted swipe or contactless path.
        switch (moduels[0]) {
            case COMMON_ICCARD:   //IC卡
                EmvModule emvModule = getEmvModule();
                OnlinePinConfig pinConfig = new OnlinePinConfig();
                // Online PIN during EMV uses working key index 2, the PIN key slot from
                // loadWorkingKeys, managed as MKSK.
                pinConfig.setWorkingKey(new WorkingKey(2));
                pinConfig.setPinManageType(PinManageType.MKSK);
                pinConfig.setPinPadding(new byte[] { 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46 });
                pinConfig.setDisplayContent("Please enter the password:");
                // PIN entry allows up to 6 digits, with a 60-second timeout, and the enter key is
                // enabled.
                pinConfig.setTimeout(60);
                pinConfig.setInputMaxLen(6);
                pinConfig.setEnterEnabled(true);
                emvModule.setOnlinePinConfig(pinConfig);
                // Starts EMV with the parsed amount and a zero second amount; card data is sent by
                // the listener's onRequestOnline.
                emvModule.getEmvTransController(listener).startEmv(amount, new BigDecimal("0"), true);
                break;

            case COMMON_SWIPER:    //磁条卡
                if (evt.getCardResultType() == CardResultType.SWIPE_CARD_FAILED) {
                    listener.onMagStripeFailed("swip failed!");
                    return;
                }
                Swiper swiperModule = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);

                // Reads tracks 2 and 3 without security padding, encrypted under working key index
                // 3 with modelName; the two trailing arguments are null.
                SwipResult swipResult2 = swiperModule.readEncryptResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK}, TrackSecurityPaddingType.NONE, new WorkingKey(3), modelName, null, null);

                // Null and non-success results both end in onMagStripeFailed, which reports 1003.
                if (null == swipResult2) {
                    listener.onMagStripeFailed("swip failed!");
                    return;
                }
                if (swipResult2.getRsltType() == SwipResultType.SUCCESS) {
                    listener.sendSwipCardData(swipResult2);
                    return;
                }
                listener.onMagStripeFailed("swip failed!" + swipResult2.getRsltType());
                break;

            case COMMON_NCCARD:
            case COMMON_RFCARD:    //非接 、 射频卡
                // The contactless read reuses the parsed amount and the caller's timeout in
                // seconds.
                QPBOCModule qpbocModule = (QPBOCModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_QPBOC);
                // A null contactless result is reported as 1003; other results are passed on
                // without a success check, so a failed result goes to sendSwipCardData, where it
                // raises 1003 or leaves null tracks in the map.
                SwipResult swipResult3 = qpbocModule.startQPBOC(0, 1, amount, timeout, TimeUnit.SECONDS, true);
                if (null == swipResult3) {
                    callback.onError(1003, "刷卡失败");
                    return;
                }
                listener.sendSwipCardData(swipResult3);
                break;

            default:
                // Any other module type is reported as 1003.
                callback.onError(1003, "不支持模块");
                return;
        }
    }

    //PIN输入
    @Override
    public void startPinInput(String inputAmount, String account) {
        try {
            // A null account is rejected with 1004 before the PIN pad is touched.
            if (null == account) {
                callback.onError(1004, "调用密码键盘错误");
                return;
            }
            // Runs a standard online PIN entry under working key index 2 with MKSK, bound to the
            // account. It allows up to 6 digits, shows inputAmount and uses a 30-second timeout.
            PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
            //使用mksk方式调用联机密码接口
            PinInputEvent event = pinInput.startStandardPinInput(
                    new WorkingKey(2),
                    PinManageType.MKSK,
                    AccountInputType.USE_ACCOUNT, account, 6,
                    new byte[]{0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46}, true, inputAmount, 30, TimeUnit.SECONDS);

            // A null event is reported as a cancellation with 1004.
            if (null == event) {
                callback.onError(1004, "交易取消");
                return;
            }
            // The encrypted PIN block is sent as a hex string.
            callback.onPinEntered((event == null) ? null : ISOUtils.hexString(event.getEncrypPin()));
            return;
        }
        catch (Exception e) {
            // Every failure in this method reports 1004, including a disconnect.
            if (!isConnected()) {
                callback.onError(1004, "断开连接");
            }
            else {
                callback.onError(1004, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void calcMac2(byte[] macData) {
        try {
            PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
            // Computes an ECB-mode MAC over macData with working key index 4, the MAC key slot
            // from loadWorkingKeys, and sends it to the callback as hex.
            byte[] mac = pinInput.calcMac(MacAlgorithm.MAC_ECB, new WorkingKey(4), macData);
            String macblock = HexUtil.bytesToHex(mac);
            callback.onMacCalculated(macblock);
        }
        catch (Exception e) {
            // A dropped link reports 1010 and any other exception reports 1012.
            if (!isConnected()) {
                callback.onError(1010, "断开连接");
            }
            else {
                callback.onError(1012, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void destroy() {
        // Releases the manager; a new init is needed before the device can be used again.
        deviceManager.destroy();
    }

    @Override
    public void connect() throws Exception {
        try {
            // Connection failures are caught and reported as 1001, so no exception actually leaves
            // this method.
            deviceManager.connect();
            callback.onConnected();
        }
        catch(Exception e) {
            callback.onError(1001, "连接失败");
        }
    }

    /**
     * 获取初始化终端状态
     * @return
     */
    @Override
    public boolean isDeviceReady(){
        // Ready means the manager exists and holds a device object; the link itself is not
        // checked.
        synchronized (this) {
            if (deviceManager != null && deviceManager.getDevice() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void disconnect() {
        try {
            // Any exception is ignored and onDisconnected is not sent, so the caller gets no
            // report when disconnecting fails.
            deviceManager.disconnect();
            callback.onDisconnected();
        }
        catch (Exception e) {
        }
    }
}
