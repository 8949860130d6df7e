/*
 * Builds byte frames for card detection, magnetic-stripe reads, IC card power and APDUs, ID card
 * and PBOC commands, and posts them as RequestData on the default EventBus. Replies arrive as
 * events at one static CardAPICallBack shared by all instances, which forwards them to the
 * listener set through setCallback. Answers to card-number confirmation and application selection
 * are posted as result events, and reset, update and clear requests are delegated to DatahubInit.
 */
package com.melvelia.mposbasesdk.dqapiimpl;

import com.melvelia.mposbasesdk.dqapi.CallBackCardInterface;
import com.melvelia.mposbasesdk.dqapi.RequestCardInterface;
import com.melvelia.mposbasesdk.dqentity.StartPbocOptionAttribute;
import com.melvelia.mposbasesdk.dqpboc.Status;
import com.melvelia.mposbasesdk.dqpboc.callback.ConfirmCardNoResult;
import com.melvelia.mposbasesdk.dqpboc.callback.SelAppResult;
import com.melvelia.mposbasesdk.oaf.datahub.DatahubInit;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.PackageUtils;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.RequestData;
import com.melvelia.mposbasesdk.oaf.key.Param1LLVar;
import com.melvelia.mposbasesdk.org.scf4a.EventRead;
import com.melvelia.mposbasesdk.utils.ByteUtils;

import de.greenrobot.event.EventBus;

public class CardAPI implements RequestCardInterface {

    /**
     * Shared across instances; unregistering it through any instance stops result delivery for all
     * of them.
     */
    private static CardAPICallBack mCallBack;
    private CallBackCardInterface callback;

    public CardAPI() {

        if (mCallBack == null) {
            mCallBack = new CardAPICallBack();
        }
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(mCallBack)) {

            eventBus.register(mCallBack);
        }
    }

    public static void unRegister() {

        EventBus.getDefault().unregister(mCallBack);
    }

    /**
     * Wraps a command code and payload into a RequestData event; the overload below adds a
     * response timeout in milliseconds, which callers pass as seconds times 1000 or a fixed 10000.
     */
    private void writeData(byte[] cmd, byte[] data) {

        EventBus eventBus = EventBus.getDefault();
        RequestData requestData = new RequestData(cmd, data);
        eventBus.post(requestData);
    }

    private void writeData(byte[] cmd, byte[] data, int timeout) {

        EventBus eventBus = EventBus.getDefault();
        RequestData requestData = new RequestData(cmd, data, timeout);
        eventBus.post(requestData);
    }

    @Override
    public void EMV_SetAID(int len, byte[] value) {
        Param1LLVar param1LLVar = new Param1LLVar(len, value);
        param1LLVar.toBytes();
    }

    @Override
    public void EMV_SetCAPK(int len, byte[] value) {
        Param1LLVar param1LLVar = new Param1LLVar(len, value);
        param1LLVar.toBytes();
    }

    /**
     * true posts Status.OK and false posts Status.ERROR inside a ConfirmCardNoResult event.
     */
    @Override
    public void onSetConfirmCardNoResponse(boolean bNeedConfirm) {
        Status s;
        if (bNeedConfirm) {
            s = Status.OK;
        } else {
            s = Status.ERROR;
        }
        ConfirmCardNoResult confirmCardNoResult = new ConfirmCardNoResult(s);
        EventBus.getDefault().post(confirmCardNoResult);
    }

    /**
     * The number is shifted up by one before posting, so appNo 0 is sent as 1.
     */
    @Override
    public void onSetSelAppResponse(int appNo) {
        SelAppResult selAppResult = new SelAppResult(Status.OK, appNo + 1);
        EventBus.getDefault().post(selAppResult);
    }

    /**
     * Only transType and the low byte of maxTime are sent; keepInfo, cardId and amount play no
     * part. The timeout is maxTime seconds in milliseconds, for example 60 gives 60000.
     */
    public void requestCheckCard(int transType, int maxTime, int keepInfo,
                                 int cardId, byte[] amount) {

        byte[] dataArray = new byte[2];
        dataArray[0] = (byte) transType;
        dataArray[1] = (byte) (maxTime & 0xff);
        writeData(PackageUtils.CMD_MAGTRACK_OPEN, dataArray, maxTime * 1000);
    }

    /**
     * Opens card detection; the frame carries card type, timeout, card id,
     * a 12-digit ASCII amount and optional extra data.
     */
    @Override
    public void requestCheckCard(int cardId, byte[] amount, int cardType,
                                 int maxTime, byte[] data) {

        byte[] cmd = PackageUtils.CMD_MAGTRACK_OPEN;
        // Scratch buffer trimmed to index at the end; with at most 25 fixed bytes, data must be no
        // longer than 231 bytes or the writes throw ArrayIndexOutOfBoundsException.
        byte[] buffer = new byte[256];
        buffer[0] = (byte) cardType;
        buffer[1] = (byte) (maxTime & 0xff);
        buffer[2] = 1;
        int index = 3;
        // cardId 0 writes the two bytes 00 00; any other id writes 00 01 followed by the id's low
        // byte, so the header is 5 or 6 bytes.
        if (cardId == 0) {
            buffer[index++] = 0;
            buffer[index++] = 0;
        } else {
            buffer[index++] = 0;
            buffer[index++] = 1;
            buffer[index++] = (byte) (cardId & 0xff);
        }
        // The loop copies the first 12 bytes of the converted amount, so asc must hold at least 12
        // bytes; the bytes 00 12 precede them.
        byte[] asc = ByteUtils.bcd2Ascii(amount);
        buffer[index++] = 0x00;
        buffer[index++] = 0x12;
        for (int i = 0; i < 12; i++) {
            buffer[index++] = asc[i];
        }
        // A one-byte length then the extra data, or a single 0 when data is null. For cardId 0 and
        // null data the whole frame is 3+2+2+12+1+4 = 24 bytes.
        if (data != null) {
            buffer[index++] = ByteUtils.intByte(data.length);
            for (int i = 0; i < data.length; i++) {
                buffer[index++] = data[i];
            }
        } else {
            buffer[index++] = 0;
        }

        buffer[index++] = 0x00;
        buffer[index++] = 0x00;
        buffer[index++] = 0x00;
        buffer[index++] = 0x00;
        byte[] data1 = new byte[index];
        System.arraycopy(buffer, 0, data1, 0, index);
        writeData(cmd, data1, maxTime * 1000);
    }

    /**
     * The local L1ReadCancel event is posted before the close command goes to the device.
     */
    @Override
    public void requestCloseCheckCard() {

        EventBus.getDefault().post(new EventRead.L1ReadCancel());
        byte[] data = new byte[1];
        data[0] = (byte) (7);
        writeData(PackageUtils.CMD_MAGTRACK_CLOSE, data);
    }

    /**
     * Frame is cardNo.length+15 bytes: 0x07, ten zero bytes, keyId, len, two bytes from
     * int2BCDByteArray of the card number length, then the card number itself.
     */
    @Override
    public void requestGetMagCardData(byte[] cardNo, int keyId, int len) {

        byte[] cmd = PackageUtils.CMD_MAGTRACK_READ;
        byte[] data = new byte[cardNo.length + 15];
        byte[] len1 = ByteUtils.int2BCDByteArray(cardNo.length);
        data[0] = (byte) 0X07;
        byte[] buffer = new byte[10];
        int i = 0;
        for (i = 0; i < 10; i++) {
            buffer[i] = 0;
        }
        System.arraycopy(buffer, 0, data, 1, 10);
        data[11] = ByteUtils.intByte(keyId);
        data[12] = ByteUtils.intByte(len);
        data[13] = len1[0];
        data[14] = len1[1];
        System.arraycopy(cardNo, 0, data, 15, cardNo.length);
        len = cardNo.length;
        writeData(cmd, data);
    }

    /**
     * Frame: low byte of timeout, two length bytes, then data1. The response timeout is a fixed
     * 10000 ms whatever timeout is.
     */
    @Override
    public void requestIDCard(int timeout, byte[] data1) {

        byte[] cmd = PackageUtils.CMD_IDCARD_SEND_APDU;
        byte[] data = new byte[data1.length + 3];
        data[0] = (byte) (timeout & 0xff);
        byte[] len = ByteUtils.int2BCDByteArray(data1.length);
        data[1] = len[0];
        data[2] = len[1];
        System.arraycopy(data1, 0, data, 3, data1.length);
        writeData(cmd, data, 10000);

    }

    @Override
    public void requestIccState() {

        // The query carries an empty payload.
        byte[] cmd = PackageUtils.CMD_ICCARD_QUERY;
        byte[] data = {};
        writeData(cmd, data);
    }

    @Override
    public void requestPbocComplete(int status) {

        byte[] cmd = PackageUtils.CMD_PBOC_OPTION_END;
        byte[] data = {ByteUtils.intByte(status)};
        writeData(cmd, data);

    }

    @Override
    public void requestPbocSecondGAC(String tlv) {

        // The hex string is converted to raw bytes and sent as is, with a 10000 ms response
        // timeout.
        byte[] cmd = PackageUtils.CMD_PBOC_SECOND_AUTHORIZE;
        byte[] data = ByteUtils.hexString2ByteArray(tlv);
        writeData(cmd, data, 10000);
    }

    @Override
    public void requestPbocStart(int timeout, StartPbocOptionAttribute attribute) {

        // A six-byte header (0, card type, timeout, compulsory-online id, 0, 0) is followed by the
        // TLV; the TLV must be non-null and at most 506 bytes to fit the 512-byte buffer.
        byte[] cmd = PackageUtils.CMD_PBOC_OPTION_START;
        byte[] buffer = new byte[512];
        buffer[0] = (byte) 0;
        buffer[1] = ByteUtils.intByte(attribute.getCardType());
        buffer[2] = ByteUtils.intByte(timeout);
        buffer[3] = ByteUtils.intByte(attribute.getCompulsoryOnlineId());
        buffer[4] = 0;
        buffer[5] = 0;
        byte[] tlv_value = attribute.getTlv();

        System.arraycopy(tlv_value, 0, buffer, 6, tlv_value.length);
        int dataLen = 6 + tlv_value.length;
        byte[] data = new byte[dataLen];
        System.arraycopy(buffer, 0, data, 0, dataLen);
        writeData(cmd, data, 10000);
    }

    @Override
    public void requestPowerOffIcc(int slot) {

        byte[] cmd = PackageUtils.CMD_ICCARD_POWER_OFF;
        byte[] data = {(byte) slot};
        writeData(cmd, data);
    }

    @Override
    public void requestPowerOnIcc(int slot, int vlot, int timeout) {

        byte[] cmd = PackageUtils.CMD_ICCARD_POWER_ON;
        // The decimal timeout is padded and read as hex, so 30 becomes "00000030" and the bytes 00
        // 00 00 30. Timeouts must stay within 0 to 99 to keep the string at eight characters.
        String timeout_str = String.format("000000%02d", timeout);
        byte[] timeout_b = ByteUtils.hexString2ByteArray(timeout_str);
        byte[] data = new byte[6];
        data[0] = (byte) slot;
        data[1] = (byte) vlot;
        System.arraycopy(timeout_b, 0, data, 2, 4);
        writeData(cmd, data);
    }

    @Override
    public void requestReset() {

        // Reset is delegated to DatahubInit with the close-device command instead of going through
        // writeData.
        byte[] cmd = PackageUtils.CMD_MANAGE_CLOSEDEVICE;
        DatahubInit.getInstance().requestResetMpos(cmd);
    }

    @Override
    public void requestSendApdu(int slot, byte[] apdu, int apduLen) {

        // Frame: slot, two length bytes, then the first apduLen bytes of apdu; apduLen larger than
        // apdu.length throws during the copy.
        byte[] cmd = PackageUtils.CMD_ICCARD_SEND_APDU;
        byte[] data = new byte[3 + apduLen];
        byte[] len = ByteUtils.int2BCDByteArray(apduLen);
        data[0] = (byte) slot;
        data[1] = len[0];
        data[2] = len[1];
        System.arraycopy(apdu, 0, data, 3, apduLen);
        writeData(cmd, data);
    }

    /**
     * Sends an APDU followed by a second length-prefixed block.
     */
    public void requestSendApduEx(int slot, byte[] apdu, int apduLen,
                                  byte[] script, int scriptLen) {

        // Frame is slot, two-byte APDU length, APDU, two-byte block length, block; for example
        // apduLen 5 and scriptLen 10 give 3+5+2+10 = 20 bytes.
        byte[] cmd = PackageUtils.CMD_ICCARD_SEND_APDU;
        byte[] data = new byte[3 + apduLen + 2 + scriptLen];
        data[0] = (byte) slot;
        byte[] len = ByteUtils.int2BCDByteArray(apduLen);
        data[1] = len[0];
        data[2] = len[1];
        System.arraycopy(apdu, 0, data, 3, apduLen);
        int index = 3 + apduLen;
        len = ByteUtils.int2BCDByteArray(scriptLen);
        data[index++] = len[0];
        data[index++] = len[1];
        System.arraycopy(script, 0, data, index, scriptLen);
        writeData(cmd, data);
    }

    @Override
    public void requestUpdate21() {

        DatahubInit.getInstance().requestUpdate21();
    }

    @Override
    public void requestClearKey() {
        DatahubInit.getInstance().requestClearKey();
    }

    @Override
    public void requestClearSN() {
        DatahubInit.getInstance().requestClearSN();
    }

    /**
     * null unregisters the shared subscriber for every instance; otherwise the listener is set on
     * that shared subscriber, which is registered again if needed.
     */
    public void setCallback(CallBackCardInterface callback) {
        if (callback == null) {
            unRegister();
        } else {
            this.callback = callback;
            mCallBack.setCallback(callback);
            EventBus eventBus = EventBus.getDefault();
            if (!eventBus.isRegistered(mCallBack)) {
                eventBus.register(mCallBack);
            }
        }
    }

}
