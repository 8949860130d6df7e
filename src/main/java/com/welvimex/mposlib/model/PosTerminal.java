/*
 * Drives a payment card terminal through one shared instance and reports every outcome to a
 * PosCallback. getInstance binds the callback and application context and reloads the stored
 * TerminalConfig. setAppId registers statusListener and starts the connection; a successful
 * connect resets session state and signs in. The public operations (startTransaction,
 * startPinBlock, loadKeys, readData and queryTerminalInfo) first check isReady, then run
 * DeviceCommand calls on the shared thread pool and answer through callback results or numeric
 * error codes. Tasks share the sign-in session fields, the KeyData.loaded flag, the cached keyInfo
 * and cardNumber, which startTransaction stores and startPinBlock later reads.
 */
package com.welvimex.mposlib.model;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.welvimex.mposlib.command.DeviceCommand;
import com.welvimex.mposlib.common.KeyData;
import com.welvimex.mposlib.common.MposException;
import com.welvimex.mposlib.connection.ConnectionManager;
import com.welvimex.mposlib.entity.CardInfo;
import com.welvimex.mposlib.entity.DeviceInfo;
import com.welvimex.mposlib.entity.DisplayResult;
import com.welvimex.mposlib.entity.PinResult;
import com.welvimex.mposlib.entity.TerminalConfig;
import com.welvimex.mposlib.entity.TerminalInfo;
import com.welvimex.mposlib.listener.ConnectionListener;
import com.welvimex.mposlib.listener.HeartbeatListener;
import com.welvimex.mposlib.thread.ThreadPool;
import com.welvimex.mposlib.util.ByteUtil;
import com.welvimex.mposlib.util.ConfigStore;
import com.welvimex.mposlib.util.KeyCodec;
import com.welvimex.mposlib.util.LogUtil;
import com.welvimex.mposlib.util.TagDefaults;
import com.welvimex.mposlib.util.TlvUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class PosTerminal {
    /**
     * Shared instance, created on the first getInstance call and reused after that; the
     * constructor is private, so getInstance is the only way to obtain it.
     */
    private static PosTerminal instance;
    /**
     * Persisted terminal configuration, reloaded from ConfigStore on every getInstance call;
     * storeKeys reads its key version and device label and saves it back when they change.
     */
    private static TerminalConfig config;

    /**
     * Application context, not the caller's context, so holding it in the singleton does not pin
     * an activity; storeKeys needs it to save config.
     */
    private Context context;
    /**
     * Sign-in flag: only a successful login sets it true, and reset clears it; refreshSession uses
     * it together with loginTime to decide whether to sign in again.
     */
    private volatile boolean loggedIn;
    /**
     * SystemClock.uptimeMillis value at the last successful sign-in; using uptime rather than
     * wall-clock time keeps the 30-minute expiry check unaffected by changes to the device clock.
     */
    private long loginTime;
    /**
     * Cached terminal info. queryTerminalInfo fills it, and storeKeys fills it when it is missing
     * or has no label; reset clears it, so every new connection fetches it again.
     */
    private volatile TerminalInfo keyInfo;
    /**
     * App id given to setAppId and passed to ConnectionManager.connect; onConnectResult compares
     * it with verifiedAppId.
     */
    private volatile String appId;
    /**
     * Value of appId at the moment verifyKeys last marked the keys as loaded; a connection with a
     * different appId clears the loaded flag, so keys are checked again.
     */
    private volatile String verifiedAppId;
    /**
     * Value from the last startTransaction message that was not null, or twelve zeros after reset;
     * startPinBlock passes it through formatAmount and hex decoding as its last inputPin argument.
     */
    private String cardNumber;
    /**
     * Replaced on every getInstance call; each notification site checks it for null first, so with
     * no callback set the results are dropped.
     */
    private PosCallback callback;
    /**
     * Connection listener handed to ConnectionManager by setAppId; it turns connection events into
     * session resets and callback notifications.
     */
    private ConnectionListener statusListener = new ConnectionListener() {
        @Override
        public void onConnectResult(boolean success) {
            // reset runs before refreshSession on purpose: clearing loggedIn forces a fresh
            // sign-in on every new connection, even if the previous session is younger than 30
            // minutes.
            if (success) {
                reset();
                refreshSession();
                if (callback != null) {
                    callback.onStart();
                    // Clears the key-loaded flag when the connected app id is not the one whose
                    // keys were last verified, so the next verifyKeys call queries the device
                    // again.
                    if (!TextUtils.isEmpty(appId) && !TextUtils.equals(appId, verifiedAppId)) {
                        KeyData.loaded = false;
                    }
                    LogUtil.log("");
                }
            } else {
                // A failed connection attempt is reported as error code 2.
                reportError(2, "");
            }
        }

        @Override
        public void onConnectionLost() {
            // A lost connection is reported through onCancel, the same callback disconnect uses
            // when no connection was open.
            if (callback != null) {
                callback.onCancel();
            }
        }
    };
    private HeartbeatListener heartbeatListener = new HeartbeatListener() {
    };

    private PosTerminal() {
    }

    /**
     * Double-checked creation under the class lock. Every call, including later ones, overwrites
     * the callback and reloads config. A null context leaves the previously stored application
     * context in place.
     */
    public static PosTerminal getInstance(Context context, PosCallback callback) {
        if (instance == null) {
            synchronized (PosTerminal.class) {
                if (instance == null) {
                    instance = new PosTerminal();
                }
            }
        }
        instance.callback = callback;
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        config = ConfigStore.load(instance.context);
        return instance;
    }

    /**
     * Only logs and notifies when a callback is set. Any Throwable thrown by the callback is
     * swallowed, because this method is called from the worker threads' catch blocks and must not
     * throw from there.
     */
    private void reportError(int errorCode, String description) {
        try {
            if (callback != null) {
                LogUtil.log("" + errorCode + " " + description);
                callback.onError(errorCode, description);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Handles the waitForCard result 0x01. It reads the card with command byte 0x06, and a null
     * read result throws MposException. The result is built with FLAG_NONE. The device-info lookup
     * is best effort: any failure there, such as a null or too-short track3, is printed and
     * skipped, so the card data is still delivered without those fields.
     */
    private void processCardRead(final DeviceState state) throws MposException {
        CardInfo readInfo = DeviceCommand.readCard((byte) 0x06);
        if (readInfo == null) {
            throw new MposException("");
        } else {
            if (callback != null) {
                TransactionData transactionData = new TransactionData();
                try {
                    String track3 = readInfo.getTrack3();
                    // Takes the last six characters of track3; for a ten-character track3,
                    // substring(4, 10) returns characters 4 to 9. A shorter value throws here and
                    // lands in the catch below.
                    String expired = track3.substring(track3.length() - 6, track3.length());
                    DeviceInfo deviceInfo = DeviceCommand.queryInfo(expired.getBytes());
                    transactionData.setIccData(deviceInfo.getIccData());
                    transactionData.setTerminalSn(deviceInfo.getTerminalSn());
                    transactionData.setAppVersion(deviceInfo.getAppVersion());
                    transactionData.setExpired(expired);
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
                transactionData.setType(Mode.FLAG_NONE);
                // When the alternate track 1 field is empty, the primary card number and tracks
                // are used; otherwise all three come from the alternate set. Track 3, pin, ksn and
                // random are copied from the read result in both cases.
                if (TextUtils.isEmpty(readInfo.getAltTrack1())) {
                    transactionData.setCardNumber(readInfo.getCardNumber());
                    transactionData.setTrack1(readInfo.getTrack1());
                    transactionData.setTrack2(readInfo.getTrack2());
                } else {
                    transactionData.setCardNumber(readInfo.getAltCardNumber());
                    transactionData.setTrack1(readInfo.getAltTrack1());
                    transactionData.setTrack2(readInfo.getAltTrack2());
                }
                transactionData.setTrack3(readInfo.getTrack3());
                transactionData.setPin(readInfo.getPin());
                transactionData.setKsn(readInfo.getKsn());
                transactionData.setRandom(readInfo.getRandom());
                callback.onResult(transactionData);
            }
        }
    }

    /**
     * Handles the waitForCard result 0x02. It notifies onDisconnected, sends a TLV request, then
     * parses the TLV reply. When the count is 1, only the PAN is returned with FLAG_FIRST. Any
     * other count needs the flag entry to match before the full record is built. Every missing
     * piece throws MposException, which startTransaction turns into an error code.
     */
    private void processTransaction(DeviceState state) throws MposException {
        if (callback != null) {
            callback.onDisconnected();
        }
        Map<String, String> requestParams = new HashMap<>();
        // A count of 0 sends the amount parsed from the state message through formatAmount; any
        // other count sends twelve zeros in its place.
        if (state.getCount() == 0) {
            requestParams.put("", "");
            requestParams.put("", formatAmount(state.getMessage()));
        } else {
            requestParams.put("", "");
            requestParams.put("", "000000000000");
        }

        // The state's status value selects the device request, and the packed TLV map becomes its
        // payload; a null reply is treated as a failure.
        byte[] response = DeviceCommand.requestTransaction(state.getStatus(), TlvUtil.pack(requestParams));
        if (response == null) {
            throw new MposException("");
        } else {
            // Short path: only the PAN entry is read. A missing PAN, or a missing callback, throws
            // instead of returning quietly.
            if (state.getCount() == 1) {
                Map<String, String> tlvParams = TlvUtil.unpack(response);
                String pan = tlvParams.get("");
                if (pan != null) {
                    pan = pan.replace("", "");
                    if (callback != null) {
                        TransactionData transactionData = new TransactionData();
                        transactionData.setType(Mode.FLAG_FIRST);
                        transactionData.setTrack3(pan);
                        callback.onResult(transactionData);
                    } else {
                        throw new MposException("");
                    }
                } else {
                    throw new MposException("");
                }
            } else {
                // Covers count 0 and every count other than 1. The reply must hold the expected
                // flag value, or MposException is thrown.
                if (callback != null) {
                    Map<String, String> secondParams = TlvUtil.unpack(response);
                    String flag = secondParams.get("");
                    if (TextUtils.equals(flag, "")) {
                        String uidOrPan = secondParams.get("");
                        String uid = secondParams.get("");
                        String pan = secondParams.get("");
                        if (pan != null) {
                            pan = pan.replace("", "");
                        }
                        String pin = "";
                        if (uidOrPan != null) {
                            // When the marker is found at index start, the PIN is the four
                            // characters after it: for a marker at index 10, substring(11, 15). If
                            // fewer than four characters follow, StringIndexOutOfBoundsException
                            // reaches startTransaction's generic handler.
                            int start = uidOrPan.indexOf("");
                            if (start != -1) {
                                pin = uidOrPan.substring(start + 1, start + 4 + 1);
                            }
                        }
                        String random = secondParams.get("");
                        if (random != null) {
                            // Integer.valueOf throws NumberFormatException for a value that is not
                            // numeric; startTransaction's generic handler then reports it, as
                            // error 13 on this path.
                            random = String.format("", Integer.valueOf(random));
                        }
                        // 按标签顺序拼接TLV数据
                        StringBuilder builder = new StringBuilder();
                        // One 256-byte scratch buffer is reused for every tag. packTag writes the
                        // encoded tag into it and returns the byte count, and toHex converts only
                        // those bytes, so leftover bytes from a longer earlier tag are never
                        // appended.
                        byte[] buffer = new byte[256];
                        String optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        // The only tag with a fallback: when the reply lacks it,
                        // TagDefaults.defaultValue is encoded instead, so this tag is always part
                        // of the concatenated string. Every other tag is appended only when
                        // present.
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        } else {
                            optionTag = TagDefaults.defaultValue();
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }

                        TransactionData transactionData = new TransactionData();
                        try {
                            // Uses the last six characters of the PAN for the device-info lookup.
                            // A null or short PAN throws and is caught, so the ICC data, serial,
                            // version and expiry fields stay unset.
                            String track3 = pan.substring(pan.length() - 6, pan.length());
                            DeviceInfo deviceInfo = DeviceCommand.queryInfo(track3.getBytes());
                            transactionData.setIccData(deviceInfo.getIccData());
                            transactionData.setTerminalSn(deviceInfo.getTerminalSn());
                            transactionData.setAppVersion(deviceInfo.getAppVersion());
                            transactionData.setExpired(track3);
                        } catch (Throwable ignore) {
                            ignore.printStackTrace();
                        }
                        transactionData.setType(Mode.FLAG_FIRST);
                        // With no uid entry, track 1 carries the combined field the PIN was cut
                        // from; otherwise it carries the uid.
                        if (TextUtils.isEmpty(uid)) {
                            transactionData.setCardNumber("");
                            transactionData.setTrack1(uidOrPan);
                        } else {
                            transactionData.setCardNumber("");
                            transactionData.setTrack1(uid);
                        }
                        transactionData.setTrack2("");
                        transactionData.setTrack3(pan);
                        transactionData.setPin(pin);
                        // The ksn field receives the reformatted random entry, and the random
                        // field receives the concatenated TLV hex string built above.
                        transactionData.setKsn(random);
                        transactionData.setRandom(builder.toString());
                        callback.onResult(transactionData);
                    } else {
                        throw new MposException("");
                    }
                } else {
                    throw new MposException("");
                }
            }
        }
    }

    /**
     * Returns session state to its starting values: no cached terminal info, not signed in, a
     * twelve-zero card number, and keys not yet verified. It is called on every successful connect
     * and on disconnect.
     */
    private void reset() {
        keyInfo = null;
        loggedIn = false;
        cardNumber = "000000000000";
        KeyData.loaded = false;
    }

    /**
     * Handles the waitForCard result 0x04. It follows processTransaction but uses
     * requestSecureTransaction, skips the onDisconnected notice and tags results with FLAG_SECOND.
     * The PAN comes from the part of the combined field before the marker, not from a separate
     * entry.
     */
    private void processSecureTransaction(DeviceState state) throws MposException {
        Map<String, String> requestParams = new HashMap<>();
        if (state.getCount() == 0) {
            requestParams.put("", "");
            requestParams.put("", formatAmount(state.getMessage()));
        } else {
            requestParams.put("", "");
            requestParams.put("", "000000000000");
        }

        byte[] response = DeviceCommand.requestSecureTransaction(state.getStatus(), TlvUtil.pack(requestParams));
        if (response == null) {
            throw new MposException("");
        } else {
            if (state.getCount() == 1) {
                Map<String, String> tlvParams = TlvUtil.unpack(response);
                String pan = tlvParams.get("");
                if (pan != null) {
                    pan = pan.replace("", "");
                    if (callback != null) {
                        TransactionData transactionData = new TransactionData();
                        transactionData.setType(Mode.FLAG_SECOND);
                        transactionData.setTrack3(pan);
                        callback.onResult(transactionData);
                    } else {
                        throw new MposException("");
                    }
                } else {
                    throw new MposException("");
                }
            } else {
                if (callback != null) {
                    Map<String, String> secondParams = TlvUtil.unpack(response);
                    String flag = secondParams.get("");
                    if (TextUtils.equals(flag, "")) {
                        String uidOrPan = secondParams.get("");
                        String uid = secondParams.get("");
                        String pan = "";
                        String pin = "";
                        if (uidOrPan != null) {
                            int start = uidOrPan.indexOf("");
                            if (start != -1) {
                                // For a marker at index 16, the PAN is characters 0 to 15 and the
                                // PIN is characters 17 to 20. With no marker, both stay empty.
                                pan = uidOrPan.substring(0, start );
                                pin = uidOrPan.substring(start + 1, start + 4 + 1);
                            }
                        }
                        String random = secondParams.get("");
                        if (random != null) {
                            random = String.format("", Integer.valueOf(random));
                        }
                        // 按标签顺序拼接TLV数据
                        StringBuilder builder = new StringBuilder();
                        byte[] buffer = new byte[256];
                        String optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        } else {
                            optionTag = TagDefaults.defaultValue();
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }
                        optionTag = secondParams.get("");
                        if (optionTag != null) {
                            builder.append(ByteUtil.toHex(buffer, 0, TlvUtil.packTag("", optionTag, buffer)));
                        }

                        TransactionData transactionData = new TransactionData();
                        try {
                            // An empty PAN makes substring(-6, 0) throw. The catch then skips the
                            // device-info fields, and the record is still delivered.
                            String track3 = pan.substring(pan.length() - 6, pan.length());
                            DeviceInfo deviceInfo = DeviceCommand.queryInfo(track3.getBytes());
                            transactionData.setIccData(deviceInfo.getIccData());
                            transactionData.setTerminalSn(deviceInfo.getTerminalSn());
                            transactionData.setAppVersion(deviceInfo.getAppVersion());
                            transactionData.setExpired(track3);
                        } catch (Throwable ignore) {
                            ignore.printStackTrace();
                        }
                        transactionData.setType(Mode.FLAG_SECOND);
                        if (TextUtils.isEmpty(uid)) {
                            transactionData.setCardNumber("");
                            transactionData.setTrack1(uidOrPan);
                        } else {
                            transactionData.setCardNumber("");
                            transactionData.setTrack1(uid);
                        }
                        transactionData.setTrack2("");
                        transactionData.setTrack3(pan);
                        transactionData.setPin(pin);
                        transactionData.setKsn(random);
                        transactionData.setRandom(builder.toString());
                        callback.onResult(transactionData);
                    } else {
                        throw new MposException("");
                    }
                } else {
                    throw new MposException("");
                }
            }
        }
    }

    /**
     * Signs in with the formatted time. loggedIn and loginTime are set only after signIn returns.
     * A failure is swallowed, so loggedIn stays false and the next refreshSession tries again.
     */
    private void login(String time) {
        try {
            DeviceCommand.signIn(time);
            loggedIn = true;
            loginTime = SystemClock.uptimeMillis();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Null or empty input yields twelve zeros. Otherwise the input goes through a format pattern
     * with spaces removed. When the marker sits exactly two characters from the end, an extra
     * suffix is appended: for a length-5 amount with the marker at index 3, 5 - 3 = 2, leaving one
     * character after the marker.
     */
    private static String formatAmount(String amount) {
        if (amount == null || amount.equals("")) {
            return "000000000000";
        } else {
            if (amount.contains("")) {
                if (amount.length() - amount.indexOf("") == 2) {
                    return String.format("", amount.replace("", "")).replace(" ", "") + "";
                }
                return String.format("", amount.replace("", "")).replace(" ", "");
            }
            return String.format("", amount).replace(" ", "");
        }
    }

    /**
     * All background work in this class runs on the default pool from ThreadPool.
     */
    private ExecutorService getExecutor() {
        return ThreadPool.defaultPool.getExecutor();
    }

    /**
     * 开始交易
     */
    public void startTransaction(final DeviceState state) {
        // Without a connection, error 4 is reported at once and no task is queued.
        if (!isReady()) {
            reportError(4, "");
            return;
        }

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Keys are checked before the card wait. verifyKeys swallows its own failures,
                    // so the transaction proceeds even if key loading failed.
                    verifyKeys();
                    // The status is narrowed to a byte, so only its low eight bits reach the
                    // device.
                    byte flag = (byte) state.getStatus();
                    byte[] credential = "".getBytes("");
                    if (callback != null) {
                        // onTimeout is called just before the blocking wait for a card begins.
                        callback.onTimeout();
                    }
                    if (state.getMessage() != null) {
                        // Stores the message for a later startPinBlock call. A null message keeps
                        // the previous value, which is twelve zeros after reset.
                        cardNumber = state.getMessage();
                    }
                    // Blocks until the device reports a card event. The first response byte picks
                    // the handler: 0x01 picks processCardRead, 0x02 processTransaction and 0x04
                    // processSecureTransaction. Any other value is reported as error 13. A null or
                    // empty response throws and reaches the generic handler.
                    byte[] readResult = DeviceCommand.waitForCard((byte) 0x07, flag, credential, (byte) 0x01);
                    switch (readResult[0]) {
                        case 0x01:
                            processCardRead(state);
                            break;
                        case 0x02:
                            processTransaction(state);
                            break;
                        case 0x04:
                            processSecureTransaction(state);
                            break;
                        default:
                            if (state.getCount() == 1) {
                                reportError(13, "");
                            } else {
                                reportError(13, "");
                            }
                    }
                } catch (Throwable e) {
                    // Failure mapping: two specific MposException codes report error 11 when the
                    // count is 1 and error 13 otherwise. A third code returns without any
                    // callback. Every other Throwable gets the same 11-or-13 mapping.
                    if (e instanceof MposException) {
                        String errorMsg = ((MposException) e).getCode();
                        if (TextUtils.equals(errorMsg, "")) {
                            if (state.getCount() == 1) {
                                reportError(11, "");
                            } else {
                                reportError(13, "");
                            }
                            return;
                        } else if (TextUtils.equals(errorMsg, "")) {
                            if (state.getCount() == 1) {
                                reportError(11, "");
                            } else {
                                reportError(13, "");
                            }
                            return;
                        } else if (TextUtils.equals(errorMsg, "")) {
                            return;
                        }
                    }
                    if (state.getCount() == 1) {
                        reportError(11, "");
                    } else {
                        reportError(13, "");
                    }
                }
            }
        });
    }

    /**
     * getIndex selects the mode. Index 0 calls readPin and passes the returned string to
     * onMessage. Index 1 calls inputPin with padded data and the stored card number, then passes
     * the block to onMessage. Any other index reports error 14. getSize becomes the key index byte
     * in both modes.
     */
    public void startPinBlock(final DataBlock dataBlock) {
        if (!isReady()) {
            reportError(4, "");
            return;
        }

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PinResult pinBlock;
                    String result;
                    byte[] macBlock = new byte[10];
                    byte[] macKeyIndex = new byte[]{0x00, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c};
                    byte pinKeyIndex = (byte) dataBlock.getSize();
                    byte[] pinConfig;
                    if (dataBlock.getIndex() == 0) {
                        pinConfig = ByteUtil.parseBytes("");
                    } else if (dataBlock.getIndex() == 1) {
                        // The data is right-padded with 'F' to 20 characters, and those 20 bytes
                        // replace the 10-byte default; "1234" becomes "1234FFFFFFFFFFFFFFFF".
                        macBlock = ByteUtil.padRight(dataBlock.getData(), 20, 'F').getBytes();
                        pinConfig = ByteUtil.parseBytes("");
                    } else {
                        reportError(14, "");
                        return;
                    }

                    if (dataBlock.getIndex() == 0) {
                        result = DeviceCommand.readPin(pinKeyIndex, pinConfig);
                        if (callback == null) {
                            return;
                        }
                        callback.onMessage(result);
                    } else {
                        byte[] bcdPan = new byte[6];
                        // An empty cardNumber sends six zero bytes. Otherwise cardNumber goes
                        // through formatAmount and hex decoding, so a twelve-digit value such as
                        // the reset value becomes six bytes.
                        pinBlock = DeviceCommand.inputPin((byte) 0x02, (byte) 0x00, macBlock, macKeyIndex, (byte) 0x01, pinKeyIndex, pinConfig, TextUtils.isEmpty(cardNumber) ? bcdPan : ByteUtil.hexToBytes(formatAmount(cardNumber)));
                        // A null PIN result is reported as error 15, the error code used for index
                        // 1.
                        if (pinBlock == null) {
                            reportError(15, "");
                            return;
                        }
                        if (callback == null) {
                            return;
                        }
                        callback.onMessage(pinBlock.getBlock());
                    }
                } catch (Throwable e) {
                    // Same mapping as in startTransaction, keyed by mode: index 0 reports error 14
                    // and other indexes error 15. One code returns silently.
                    if (e instanceof MposException) {
                        String errorMsg = ((MposException) e).getCode();
                        if (TextUtils.equals(errorMsg, "")) {
                            if (dataBlock.getIndex() == 0) {
                                reportError(14, "");
                            } else {
                                reportError(15, "");
                            }
                            return;
                        } else if (TextUtils.equals(errorMsg, "")) {
                            if (dataBlock.getIndex() == 0) {
                                reportError(14, "");
                            } else {
                                reportError(15, "");
                            }
                            return;
                        } else if (TextUtils.equals(errorMsg, "")) {
                            return;
                        }
                    }
                    if (dataBlock.getIndex() == 0) {
                        reportError(14, "");
                    } else {
                        reportError(15, "");
                    }
                }
            }
        });
    }

    /**
     * Stores the id, then registers statusListener before calling connect, so the connect outcome
     * reaches onConnectResult.
     */
    public void setAppId(String appId) {
        this.appId = appId;
        ConnectionManager.getInstance().setConnectionListener(statusListener);
        ConnectionManager.getInstance().connect(appId);
    }

    /**
     * 加载KEY，参数长度为24或40，其他长度不加载
     */
    public void loadKeys(final String pinWk, final String trackWk, final String mk) {
        // Without a connection, error 4 is reported at once and nothing is loaded.
        if (!isReady()) {
            reportError(4, "");
            return;
        }

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Makes sure a sign-in no older than 30 minutes exists before any key is
                    // written.
                    refreshSession();
                    byte[] key = null;
                    // Each key is optional and handled separately. A 24-character key splits into
                    // 16 hex chars (8 bytes) plus a trailing 8 hex chars (4 bytes); a 40-character
                    // key splits into 32 hex chars (16 bytes) plus the same trailing 8. The
                    // leading byte differs per key: 2, 3 or 1.
                    if (pinWk != null) {
                        if (pinWk.length() == 24) {
                            key = DeviceCommand.loadKey((byte) 2,
                                    (byte) 0x01,
                                    (byte) 0x02,
                                    ByteUtil.hexToBytes(pinWk.substring(0, 16)),
                                    (byte) 0x01,
                                    ByteUtil.hexToBytes(pinWk.substring(16, 24)));
                        } else if (pinWk.length() == 40) {
                            key = DeviceCommand.loadKey((byte) 2,
                                    (byte) 0x01,
                                    (byte) 0x02,
                                    ByteUtil.hexToBytes(pinWk.substring(0, 32)),
                                    (byte) 0x01,
                                    ByteUtil.hexToBytes(pinWk.substring(32, 40)));
                        }
                    }
                    if (trackWk != null) {
                        if (trackWk.length() == 24) {
                            key = DeviceCommand.loadKey((byte) 3,
                                    (byte) 0x01,
                                    (byte) 0x03,
                                    ByteUtil.hexToBytes(trackWk.substring(0, 16)),
                                    (byte) 0x01,
                                    ByteUtil.hexToBytes(trackWk.substring(16, 24)));
                        } else if (trackWk.length() == 40) {
                            key = DeviceCommand.loadKey((byte) 3,
                                    (byte) 0x01,
                                    (byte) 0x03,
                                    ByteUtil.hexToBytes(trackWk.substring(0, 32)),
                                    (byte) 0x01,
                                    ByteUtil.hexToBytes(trackWk.substring(32, 40)));
                        }
                    }
                    if (mk != null) {
                        if (mk.length() == 24) {
                            key = DeviceCommand.loadKey((byte) 1,
                                    (byte) 0x01,
                                    (byte) 0x01,
                                    ByteUtil.hexToBytes(mk.substring(0, 16)),
                                    (byte) 0x01,
                                    ByteUtil.hexToBytes(mk.substring(16, 24)));
                        } else if (mk.length() == 40) {
                            key = DeviceCommand.loadKey((byte) 1,
                                    (byte) 0x01,
                                    (byte) 0x01,
                                    ByteUtil.hexToBytes(mk.substring(0, 32)),
                                    (byte) 0x01,
                                    ByteUtil.hexToBytes(mk.substring(32, 40)));
                        }
                    }
                    // key holds the result of the last loadKey call that ran, so the outcome
                    // depends on that call. No key of a valid length, or a null result, leads to
                    // error 8; success runs storeKeys before onConnected.
                    if (key != null) {
                        storeKeys();
                        if (callback == null) {
                            return;
                        }
                        callback.onConnected();
                    } else {
                        reportError(8, "");
                    }
                } catch (Throwable throwable) {
                    reportError(8, "");
                }
            }
        });
    }

    /**
     * 设备准备状态、连接状态
     */
    public boolean isReady() {
        // Readiness is just the ConnectionManager connection state; sign-in and key status are not
        // part of it.
        return  ConnectionManager.getInstance().isConnected();
    }

    /**
     * Synchronized so that two pool tasks cannot sign in at the same time. It signs in again when
     * not logged in or once more than 30 * 60 * 1000 = 1,800,000 ms of uptime have passed.
     */
    private synchronized void refreshSession() {
        if (!loggedIn || SystemClock.uptimeMillis() - loginTime > 30 * 60 * 1000) {
            String time = new SimpleDateFormat("").format(new Date());
            login(time);
        }
    }

    /**
     * Returns at once when keys are already marked loaded. getKeyStatus byte 0 equal to zero loads
     * every primary key, and byte 1 equal to zero loads every secondary key. Any failed load
     * throws and is swallowed before the flag is set, so the next call tries again.
     */
    private void verifyKeys() {
        try {
            if (KeyData.loaded) {
                return;
            }
            byte[] result = DeviceCommand.getKeyStatus();
            if (result[0] == 0) {
                for (String key : KeyData.getPrimaryKeys()) {
                    if (!DeviceCommand.loadPrimaryKey((byte) 0x02, KeyCodec.decode(key))) {
                        throw new MposException("");
                    }
                }
            }
            if (result[1] == 0) {
                for (String key : KeyData.getSecondaryKeys()) {
                    if (!DeviceCommand.loadSecondaryKey((byte) 0x02, KeyCodec.decode(key))) {
                        throw new MposException("");
                    }
                }
            }
            // The flag and verifiedAppId change together, so onConnectResult can tell whether the
            // keys were verified for the current app id.
            if (!KeyData.loaded) {
                KeyData.loaded = true;
                verifiedAppId = appId;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reloads the secondary keys when the stored key version differs from KeyData.keyVersion or
     * the stored label differs from the terminal's label. It then saves the new label and version.
     * A failure skips the save, so the same check runs again after the next key load.
     */
    private void storeKeys() {
        try {
            int code = config.getKeyVersion();
            String label = config.getDeviceLabel();
            // Fetches terminal info only when nothing with a label is cached.
            if (keyInfo == null || keyInfo.getLabel() == null) {
                keyInfo = DeviceCommand.getTerminalInfo();
            }
            if (code != KeyData.keyVersion || !TextUtils.equals(label, keyInfo.getLabel())) {
                for (String key : KeyData.getSecondaryKeys()) {
                    if (!DeviceCommand.loadSecondaryKey((byte) 0x02, KeyCodec.decode(key))) {
                        throw new MposException("");
                    }
                }
                config.setDeviceLabel(keyInfo.getLabel());
                config.setKeyVersion(KeyData.keyVersion);
                ConfigStore.save(context, config);
            }
        } catch (Throwable ignored) {
        }
    }

    public void disconnect() {
        // Cancels any pending device operation and releases the device before session state is
        // cleared.
        DeviceCommand.cancel();
        DeviceCommand.release();
        reset();
        // An open connection is closed through ConnectionManager. Otherwise onCancel is sent
        // directly, so the caller gets a notice in both cases.
        if (ConnectionManager.getInstance().isConnected()) {
            ConnectionManager.getInstance().disconnect(true);
        } else {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Converts the string to bytes, logs them as hex and exchanges them with the device. The
     * returned content goes to onPrompt. A null result or any exception is reported as error 18.
     */
    public void readData(final String data) {
        if (!isReady()) {
            reportError(4, "");
            return;
        }

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buffer = ByteUtil.toBytes(data);
                    LogUtil.log("" + ByteUtil.toHexString(buffer));
                    DisplayResult content = DeviceCommand.exchangeData((byte) 0x03, (byte) 0x00, (byte) 0x01, buffer);
                    if (content != null) {
                        if (callback != null) {
                            callback.onPrompt(content.getContent());
                        }
                    } else {
                        reportError(18, "");
                    }
                } catch (Throwable e) {
                    reportError(18, "");
                }
            }
        });
    }

    /**
     * Fetches terminal info, which also refreshes the keyInfo cache, then reads a ratio from the
     * device. A null info result or any exception, such as a ratio reply shorter than two bytes,
     * is reported as error 5.
     */
    public void queryTerminalInfo() {
        if (!isReady()) {
            reportError(4, "");
            return;
        }

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    keyInfo = DeviceCommand.getTerminalInfo();
                    byte[] buffer = new byte[2];
                    System.arraycopy(DeviceCommand.queryRatio(), 0, buffer, 0, buffer.length);
                    if (keyInfo != null) {
                        if (callback != null) {
                            DeviceConfig deviceConfig = new DeviceConfig();
                            deviceConfig.setCode(0);
                            deviceConfig.setLabel(keyInfo.getLabel());
                            // The two copied bytes are read as BCD digits and parsed as a float:
                            // 0x01 0x25 gives "0125" and then 125.0.
                            deviceConfig.setRatio(Float.parseFloat(ByteUtil.bcdToString(buffer)));
                            deviceConfig.setExtra(keyInfo.getExtra());
                            callback.onInfo(deviceConfig);
                        }
                    } else {
                        reportError(5, "");
                    }
                } catch (Throwable e) {
                    reportError(5, "");
                }
            }
        });
    }

    /**
     * Values for TransactionData.setType: processCardRead sets FLAG_NONE, processTransaction
     * FLAG_FIRST and processSecureTransaction FLAG_SECOND.
     */
    final static class Mode {
        public static int FLAG_NONE = 0;
        public static int FLAG_FIRST = 1;
        public static int FLAG_SECOND = 2;
    }
}
