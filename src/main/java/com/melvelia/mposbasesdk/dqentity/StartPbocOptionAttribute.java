/*
 * Collects the parameters for starting a PBOC transaction and encodes them as tag-length-value
 * bytes for the reader. Two setters normalise their input as it arrives: setAuthAmount turns an
 * amount into 12 digits and setSenNO turns a sequence number into 8. getTlv emits the amount,
 * transaction type, date and time through getTlvV1. getTlvV2 starts from the same bytes and
 * appends callback mode, callback timeout, sequence number, date, time and the merchant and
 * terminal fields, so those inputs must be set before it is called. The constructor fixes the
 * defaults used when a setter is never called.
 */
package com.melvelia.mposbasesdk.dqentity;

import android.text.TextUtils;

import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.LogUtils;
import com.melvelia.mposbasesdk.utils.TlvUtils;

import java.io.Serializable;

public class StartPbocOptionAttribute implements Serializable {
    private static final String TAG = "StartPbocOptionAttribute";
    // 输入金额：BCD码，12位，标签9F02
    private String authAmount;
    // 输入其他金额：标签9F03
    private String authAmountOther;
    // 交易类型：1个字节，标签9C
    private int tradeType;
    // 自定义的交易类型：标签DF7C
    private int customTradeType;
    // PBOC处理流程：标签DF71
    private int pbocProcess;
    // 强制联机ID：标签DF72
    private int compulsoryOnlineId;
    // 后台返回的回调方式：1个字节，标签BF71
    private int callBackMode;
    // 后台返回超时时间：2个字节，标签BF72
    private int callBackTimeout;
    // 交易流水号：8位BCD码，标签9F41
    // 交易日期：标签9A
    // 交易时间：标签9F21
    // 商户名称：ASCII字符串，标签9F4E
    // 商户编号：ASCII字符串，标签9F16
    // 终端编号：ASCII字符串，标签9F1C
    private String senNO;
    private String transDate;
    private String transTime;
    private String merName;
    private String merID;
    private String termID;
    private int cardType;
    /**
     * Tags are hex strings turned into raw bytes by ByteUtils.hexString2ByteArray, so a
     * two-character tag such as 9C yields one byte and a four-character tag such as 9F02 yields
     * two.
     */
    private final String authTag = "9F02";
    private final String authOtherTag = "9F03";
    private final String tradeTypeTag = "9C";
    private final String customTradeTypeTag = "DF7C";
    private final String pbocProcessTag = "DF71";
    private final String compulsoryOnlineIdTag = "DF72";
    private final String callBackModeTag = "BF71";
    private final String callBackTimeoutTag = "BF72";
    /**
     * The upper-case tag constants are shared by getTlvV1 and getTlvV2.
     */
    private final String SEQNOTAG = "9F41";
    private final String TRANSDATETAG = "9A";
    private final String TRANSTIMETAG = "9F21";
    private final String MERNAMETAG = "9F4E";
    private final String MERIDTAG = "9F16";
    private final String TERMIDTAG = "9F1C";
    private byte[] TEK2_TEXT;


    /**
     * Writes each element as tag bytes, one length byte, then the value bytes into tlv starting at
     * index, and returns the index just past the last byte written so callers know how much of the
     * buffer is filled. The amount, date and time are written only when non-empty, while the
     * transaction type is always written. A value longer than 255 bytes would wrap in its single
     * length byte.
     */
    private int getTlvV1(byte[] tlv,int index){

        if (!TextUtils.isEmpty(authAmount)) {
            byte[] authTagByte = ByteUtils.hexString2ByteArray(authTag);
            // A 12-digit amount from setAmount gives 6 value bytes, so the element is 9F 02 06
            // followed by those 6 bytes.
            byte[] authLV = ByteUtils.hexString2ByteArray(authAmount);
            System.arraycopy(authTagByte,0,tlv,index,authTagByte.length);
            index +=authTagByte.length;
            tlv[index++] = (byte)authLV.length;
            System.arraycopy(authLV,0,tlv,index,authLV.length);
            index +=authLV.length;
        }
//      交易类型:  9C，1，
        byte[] tradeTypeTagByte = ByteUtils.hexString2ByteArray(tradeTypeTag);
        System.arraycopy(tradeTypeTagByte,0,tlv,index,tradeTypeTagByte.length);
        index +=tradeTypeTagByte.length;
        // The type always has length 1, and the cast keeps only the low 8 bits of tradeType, so
        // 0x1FF would be sent as FF.
        tlv[index++] = 0x01;
        tlv[index++] =(byte)tradeType;
//      交易日期：9A
        if (!TextUtils.isEmpty(transDate)) {
            byte[] transDateTagByte = ByteUtils.hexString2ByteArray(TRANSDATETAG);
            System.arraycopy(transDateTagByte,0,tlv,index,transDateTagByte.length);
            index +=transDateTagByte.length;
            byte[] transDateLV = ByteUtils.hexString2ByteArray(transDate);
            tlv[index++] =(byte)transDateLV.length;
            System.arraycopy(transDateLV,0,tlv,index,transDateLV.length);
            index +=transDateLV.length;
        }
//      交易时间：9F21
        if (!TextUtils.isEmpty(transTime)) {
            byte[] transTimeTagByte = ByteUtils.hexString2ByteArray(TRANSTIMETAG);
            System.arraycopy(transTimeTagByte,0,tlv,index,transTimeTagByte.length);
            index +=transTimeTagByte.length;
            byte[] transTimeLV = ByteUtils.hexString2ByteArray(transTime);
            tlv[index++] =(byte)transTimeLV.length;
            System.arraycopy(transTimeLV,0,tlv,index,transTimeLV.length);
            index +=transTimeLV.length;
        }
        return index;
    }

    /**
     * Normalises an amount to 12 digits by dropping the decimal point and left-padding with zeros.
     * For example "12.34" becomes "1234" and then "000000001234". A single decimal digit is
     * scaled to cents, so "12.3" becomes "000000001230". A null amount throws.
     */
    private String setAmount(String amount){
        // A trailing point as in "12." leaves split with one element, so amounts[1] throws; more
        // than two decimal digits are kept as they are, so "1.234" becomes "1234".
        if(amount.contains(".")){
            String[] amounts = amount.split("\\.");
            amount = amounts[0]+amounts[1]+(amounts[1].length()==1 ? "0" : "");
        }
        // Amounts already 12 or more digits long are kept unchanged, not truncated.
        if(amount.length()<12){
            int addCount = 12-amount.length();
            for(int i = 0;i < addCount;i++){
                amount = "0"+amount;
            }
        }
        this.authAmount = amount;
        return amount;
    }



    public String getAuthAmount() {
        return authAmount;
    }

    public String getAuthAmoutOther() {
        return authAmountOther;
    }

    public int getCallBackMode() {
        return callBackMode;
    }

    public int getCallBackTimeout() {
        return callBackTimeout;
    }

    public int getCardType() {
        return cardType;
    }

    public int getCompulsoryOnlineId() {
        return compulsoryOnlineId;
    }

    public int getCustomTradeType() {
        return customTradeType;
    }

    public String getMerID() {
        return merID;
    }

    public String getMerName() {
        return merName;
    }

    public int getPbocProcess() {
        return pbocProcess;
    }

    public String getSenNO() {
        return senNO;
    }

    public byte[] getTEK2_TEXT() {
        return TEK2_TEXT;
    }

    public String getTermID() {
        return termID;
    }

    /**
     * The 1024-byte scratch buffer must hold everything getTlvV1 writes, or System.arraycopy
     * throws; the result is then trimmed to the returned index.
     */
    public byte[] getTlv() {
        final byte[] tlv = new byte[1024];
        int index = getTlvV1(tlv,0);
        byte[] mergetlv = new byte[index];
        System.arraycopy(tlv,0,mergetlv,0,index);
        return  mergetlv;
    }

    /**
     * Appends elements built by TlvUtils.getTLVData to the getTlvV1 bytes, joined by
     * ByteUtils.mergeByteArray. Unlike getTlvV1, it reads transDate, transTime, senNO, merName,
     * merID and termID without empty checks, and transDate must be at least 6 characters long or
     * substring throws.
     */
    public byte[] getTlvV2(){
        final byte[] tlv = new byte[1024];
        int index = getTlvV1(tlv,0);
        byte[] tlvData = new byte[index];
        System.arraycopy(tlv,0,tlvData,0,index);

//        BF71：回调方式
        final String callBackModeTag = "BF71";
        final byte[] callBackModeTLV = TlvUtils.getTLVData(callBackModeTag, new byte[]{(byte)callBackMode});
        LogUtils.debug("_"+callBackModeTag+":"+ByteUtils.byteArray2HexStringWithSpace(callBackModeTLV));
//        BF72：超时时间，2字节高位在前
        final String callbackTimeoutTag = "BF72";
        // The timeout is cut to a short and written high byte first, so the default 10 gives value
        // bytes 00 0A, and values above 32767 wrap.
        final byte[] callbackTimeout = ByteUtils.short2ByteArrayHigh((short) callBackTimeout);
        final byte[] callBackTimeoutTLV = TlvUtils.getTLVData(callbackTimeoutTag, callbackTimeout);
        LogUtils.debug("_"+callbackTimeoutTag+":"+ByteUtils.byteArray2HexStringWithSpace(callBackTimeoutTLV));
//        9F41：交易流水号
        final byte[] seqNumTLV = TlvUtils.getTLVData(SEQNOTAG, ByteUtils.hexString2ByteArray(senNO));
        LogUtils.debug("_"+SEQNOTAG+":"+ByteUtils.byteArray2HexStringWithSpace(seqNumTLV));
//        9A：交易日期，取后6位
        String tmpDate = transDate.substring(transDate.length()-6,transDate.length());
        LogUtils.debug("tmpDate:"+tmpDate);
        final byte[] dateTLV = TlvUtils.getTLVData(TRANSDATETAG, ByteUtils.hexString2ByteArray(tmpDate));
        LogUtils.debug("_"+TRANSDATETAG+":"+ByteUtils.byteArray2HexStringWithSpace(dateTLV));
//        9F21：交易时间
        final byte[] timeTLV = TlvUtils.getTLVData(TRANSTIMETAG, ByteUtils.hexString2ByteArray(transTime));
        LogUtils.debug("_"+TRANSTIMETAG+":"+ByteUtils.byteArray2HexStringWithSpace(timeTLV));
//        9F4E：商户名称
        final byte[] merNameTLV = TlvUtils.getTLVData(MERNAMETAG, ByteUtils.string2ASCIIByteArray(merName));
        LogUtils.debug("_"+MERNAMETAG+":"+ByteUtils.byteArray2HexStringWithSpace(merNameTLV));
//        9F16：商户编号
        final byte[] merIdTLV = TlvUtils.getTLVData(MERIDTAG, ByteUtils.string2ASCIIByteArray(merID));
        LogUtils.debug("_"+MERIDTAG+":"+ByteUtils.byteArray2HexStringWithSpace(merIdTLV));
//        9F1C：终端编号
        final byte[] termIdTLV = TlvUtils.getTLVData(TERMIDTAG, ByteUtils.string2ASCIIByteArray(termID));
        LogUtils.debug("_"+TERMIDTAG+":"+ByteUtils.byteArray2HexStringWithSpace(termIdTLV));



        // The order of this array is the order of the elements in the output.
        byte[] mergeTlv = ByteUtils.mergeByteArray(new byte[][]{tlvData, callBackModeTLV, callBackTimeoutTLV,
                seqNumTLV, dateTLV, timeTLV, merNameTLV, merIdTLV, termIdTLV});
        LogUtils.debug("mergeTlv:"+ByteUtils.byteArray2HexStringWithSpace(mergeTlv));

        return mergeTlv;
    }

    public int getTradeType() {
        return tradeType;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }



    public void setAuthAmount(String authAmount) {
        // setAmount also stores the normalised amount itself, and a null amount throws from
        // contains.
        this.authAmount = setAmount(authAmount);
    }

    public void setAuthAmountOther(String authAmountOther) {
        this.authAmountOther = authAmountOther;
    }

    public void setCallBackMode(int callBackMode) {
        this.callBackMode = callBackMode;
    }

    public void setCallBackTimeout(int callBackTimeout) {
        this.callBackTimeout = callBackTimeout;
    }

    public void setCompulsoryOnlineId(int compulsoryOnlineId) {
        this.compulsoryOnlineId = compulsoryOnlineId;
    }

    public void setCustomTradeType(int customTradeType) {
        this.customTradeType = customTradeType;
    }

    public void setMerID(String merID) {
        this.merID = merID;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public void setPbocProcess(int pbocProcess) {
        this.pbocProcess = pbocProcess;
    }

    public void setSenNO(String senNO) {
        // A null number throws here, and an empty or blank one leaves the stored number unchanged.
        String tmpSenNo = senNO.trim();
        if(!TextUtils.isEmpty(tmpSenNo)){
            // Shorter numbers are left-padded from the zero string, so "123" needs 5 zeros and
            // becomes "00000123"; longer ones keep their first 8 characters.
            if(tmpSenNo.length()<8){
                int addCount = 8 - tmpSenNo.length();
                this.senNO = "00000000";
                tmpSenNo = this.senNO.substring(0,addCount) + tmpSenNo;
            }else{
                tmpSenNo = tmpSenNo.substring(0,8);
            }
            this.senNO = tmpSenNo;
        }

    }

    public void setTEK2_TEXT(byte[] TEK2_TEXT) {

        this.TEK2_TEXT = TEK2_TEXT;
    }

    public void setTermID(String termID) {
        this.termID = termID;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setcardType(int type){
        cardType = type;
    }


    /**
     * getTlv and getTlvV2 send these defaults when no setter is called; the callback timeout 0x0a
     * is 10.
     */
    public StartPbocOptionAttribute(){
        authAmount = null;
        authAmountOther = null;
        tradeType = 0x00;
        customTradeType = 0x01;
        pbocProcess = 0x01;
        compulsoryOnlineId = 0x01;
        callBackMode = 0x00;
        callBackTimeout = 0x0a;
    }
}
