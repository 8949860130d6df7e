package com.zenrebex.pos.library.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.zenrebex.pos.library.bluetooth4.BleManager;
import com.zenrebex.pos.library.inter.AFDevice;
import com.zenrebex.pos.library.inter.DeviceStateListener;
import com.zenrebex.pos.library.transport.ComTransport;
import com.zenrebex.pos.library.util.ByteUtil;
import com.zenrebex.pos.library.util.PacketUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final public class BlueManager
{
    private static final String TAG = "BlueManager";
    private static BlueManager instance;
    static WeakReference<Context> contextRef;
    ComTransport transport;
    BleManager bleManager;
    DeviceStateListener callback;

    private boolean receiverRegistered;
    private WeakReference<Context> receiverContextRef;

    List<String> pairedAddresses = null;
    List<String> foundAddresses = null;

    private boolean isBle = false;
    List<AFDevice> devices = new ArrayList();

    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
    private static SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HHmmss");
    private boolean discovering;

    private char sequenceChar;
    private byte[] lastFrame;

    private int bufferSize;
    private int retryCount;

    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    private Map<String, String> resultParams;
    AFDevice connectedDevice;
    private BluetoothAdapter bluetoothAdapter;

    private BlueManager()
    {
        this.sequenceChar = '\000';

        this.bufferSize = 256;

        this.retryCount = 1;

        this.stateA = 0;
        this.stateB = 0;
        this.stateC = 0;
        this.stateD = 0;

        this.resultParams = new HashMap();

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        this.discovering = false;
    }

    public static BlueManager getInstance(Context context, DeviceStateListener deviceStateListener)
    {
        contextRef = new WeakReference(context);

        if (instance == null)
        {
            ByteUtil.logDebug(TAG, "blueManager is null and new instance");
            instance = new BlueManager();

            instance.isBle = false;

            ByteUtil.logDebug(TAG, "isBLE::" + (instance.isBle));

            instance.transport = new ComTransport();

            if (instance.receiverRegistered)
            {
                instance.unregisterReceiver2();
            }
            instance.regisitBluetoothReceiver();
        }
        instance.callback = deviceStateListener;

        return instance;
    }

    private static String getTlvString(String tag, String value)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(tag);
        sb.append(ByteUtil.bytesToHex(ByteUtil.stringToBytes((char) (value.length() / 2) + "")));
        sb.append(value);

        return sb.toString();
    }

    private static String getTlvStrLong(String tag, String value)
    {
        String outStr = "";
        int len = value.length();
        if (len <= 254)
        {
            outStr = tag + ByteUtil.bytesToHex(ByteUtil.stringToBytes((char) (len / 2) + ""));
        }
        else if ((256 <= len) && (len <= 510))
        {
            outStr = tag + "81" + ByteUtil.bytesToHex(ByteUtil.stringToBytes((char) (len / 2) + ""));
        }
        else
        {
            outStr = tag + "82" + ByteUtil.bytesToHex(ByteUtil.stringToBytes((char) (len / 2 >> 8) + "")) + ByteUtil.bytesToHex(ByteUtil.stringToBytes((char) (len / 2 & 0xFF) + ""));
        }

        outStr = outStr + value;

        return outStr;
    }

    private static byte[] unpackFrame(byte[] frameBytes)
    {
        if ((frameBytes == null) || (frameBytes.length < 4))
        {
            return null;
        }
        char lenH = (char)((byte) frameBytes[2] & 0xff);
        char lenL = (char)((byte) frameBytes[3] & 0xff);

        ByteUtil.logDebug("BlueManager", "lenH::" + (int) lenH + ">>>lenL::" + (int) lenL);

        int dataLen = (lenH << 8) + lenL;
        ByteUtil.logDebug("BlueManager", "dataLen::" + dataLen);
        if (frameBytes.length < 6 + dataLen)
        {
            return null;
        }
        byte[] lrcBytes = new byte[4 + dataLen];
        byte[] validBytes = new byte[dataLen];

        System.arraycopy(frameBytes, 2, lrcBytes, 0, lrcBytes.length);
        String str = new String(ByteUtil.toAsciiBytes(lrcBytes));

        if (!ByteUtil.checkLrc(str))
        {
            ByteUtil.logDebug("BlueManager", "LRC 校验失败...");
            return null;
        }

        System.arraycopy(frameBytes, 4, validBytes, 0, dataLen);

        return validBytes;
    }

    private static boolean isResponseOk(byte[] frameBytes, char cmdI, char cmdII)
    {
        if ((frameBytes == null) || (frameBytes.length < 6))
        {
            return false;
        }

        char idI = (char)((byte) frameBytes[1] & 0xff);
        char idII = (char)((byte) frameBytes[2] & 0xff);

        ByteUtil.logDebug("BlueManager", "id::" + ByteUtil.bytesToHex(new byte[] { (byte) idI, (byte) idII }));

        if ((idI != cmdI) || (idII != cmdII))
        {
            return false;
        }

        char responseCodeI = (char)((byte) frameBytes[4] & 0xff);
        char responseCodeII = (char)((byte) frameBytes[5] & 0xff);

        ByteUtil.logDebug("BlueManager", "id::" + ByteUtil.bytesToHex(new byte[] { (byte) responseCodeI, (byte) responseCodeII }));

        if ((responseCodeI != '0') || (responseCodeII != '0'))
        {
            return false;
        }
        return true;
    }

    private byte[] sendAndReceive(byte[] sendBytes, int ts)
    {
        int timeOut = (ts > 0) ? ts : 30;

        if (sendBytes != null)
        {
            ByteUtil.logDebug("BlueManager", "sendBytes::" + ByteUtil.bytesToHex(sendBytes));
        }
        else
        {
            ByteUtil.logError("BlueManager", "sendBytes is null...");
        }

        byte[] rev = this.transport.transceive(sendBytes, timeOut);
        if (rev == null)
        {
            return null;
        }
        // a bare "07" from the transport is passed through unparsed
        if ((rev.length == 2) && (rev[0] == '0') && (rev[1] == '7'))
        {
            return rev;
        }
        ByteUtil.logDebug("BlueManager", "revBytes::" + ByteUtil.bytesToHex(rev));

        byte[] verifyReVBytes = unpackFrame(rev);

        ByteUtil.logDebug("BlueManager", "verifyReVXXX return::" + ByteUtil.bytesToHex(verifyReVBytes));

        return verifyReVBytes;
    }

    private void regisitBluetoothReceiver()
    {
        ByteUtil.logDebug("BlueManager", "regisitBluetoothReceiver...");
        this.receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        this.receiverContextRef = contextRef;
        contextRef.get().registerReceiver(this.receiver, filter);
    }

    private void unregisterReceiver2()
    {
        ByteUtil.logDebug("BlueManager", "unRegistReceive...isRegist::" + this.receiverRegistered);
        if (this.receiverRegistered)
        {
            receiverContextRef.get().unregisterReceiver(this.receiver);
        }
        this.receiverRegistered = false;
    }


    // Advances the frame sequence number by two, restarting at 1 after 0xFF
    private void calcSequenceChar()
    {
        this.sequenceChar = this.sequenceChar == '\u00ff' ? '\u0001' : (char) (this.sequenceChar + 2);
    }

    public final Map<String, String> getESignatureData(int pageStartNum, int pageEndNum)
    {
        ByteUtil.logDebug("BlueManager", "getESignatureData...");
        Map<String, String> response = new HashMap();

        String errorCode = "";

        calcSequenceChar();

        byte[] reqBuffer = new byte[2];
        byte[] endBuffer = new byte[2];
        reqBuffer[0] = (byte) (pageStartNum >> 8);
        reqBuffer[1] = (byte) pageStartNum;

        endBuffer[0] = (byte) (pageEndNum >> 8);
        endBuffer[1] = (byte) pageEndNum;

        String reqPageStartNum = ByteUtil.bytesToHex(reqBuffer);
        String reqPageRNum = ByteUtil.bytesToHex(endBuffer);

        String ctlStr = getTlvStrLong("01", reqPageStartNum) + getTlvStrLong("02", reqPageRNum);

        byte[] data = ByteUtil.hexToBytes(ctlStr);

        this.lastFrame = PacketUtil.buildFrame('A', 'F', '/', '\u0095', '\u0002', this.sequenceChar, data, '\003');

        ByteUtil.logDebug("BlueManager", "sendMsg::" + ByteUtil.bytesToHex(this.lastFrame));

        byte[] respBytes = sendAndReceive(this.lastFrame, 0);

        ByteUtil.logDebug("BlueManager", "receiveRes::" + ByteUtil.bytesToHex(respBytes));
        if (respBytes == null)
        {
            errorCode = "0001";
            response.put("0000", errorCode);

            return response;
        }

        if ((respBytes.length == 2) && (respBytes[0] == '0') && (respBytes[1] == '7'))
        {
            response.put("0000", "0002");

            return response;
        }
        if (respBytes.length <= 5)
        {
            response.put("0000", "0001");
            return response;
        }

        byte cIOR1 = respBytes[4];
        byte cIOR2 = respBytes[5];
        if ((cIOR1 == '0') && (cIOR2 == '0'))
        {
            response.put("0000", "0000");

            byte[] tlvBytes = new byte[respBytes.length - 6];
            System.arraycopy(respBytes, 6, tlvBytes, 0, tlvBytes.length);

            ArrayList<TlvEntry> tlvs = ByteUtil.parseTlv(tlvBytes);
            if (tlvs == null)
            {
                return response;
            }

            Map tlvsMap = ByteUtil.tlvToMap(tlvs, 2);

            if (tlvsMap == null)
            {
                return response;
            }

            response.putAll(tlvsMap);

            return response;
        }
        if ((cIOR1 == '0') && (cIOR2 == '7'))
        {
            errorCode = "0002";
        }
        else if ((cIOR1 == '0') && (cIOR2 == '8'))
        {
            errorCode = "0006";
        }
        else
        {
            errorCode = "0001";
        }
        response.put("0000", errorCode);

        return response;
    }

    public final Map<String, String> getPinBlock(int pinLenSub, int pinBlockFMT, int isPhocket, String cardNo)
    {
        ByteUtil.logDebug("BlueManager", "getPinBlock...");
        Map<String, String> response = new HashMap();

        String errorCode = "";

        calcSequenceChar();

        String ctlStr = "";
        String pinLen = (char) pinLenSub + "";
        pinLen = ByteUtil.bytesToHex(ByteUtil.stringToBytes(pinLen));

        ctlStr = getTlvStrLong("01", pinLen);

        int pinFormatFlag = pinBlockFMT == 1 ? 1 : 0;
        String pinFormat = (char) pinFormatFlag + "";

        pinFormat = ByteUtil.bytesToHex(ByteUtil.stringToBytes(pinFormat));

        ctlStr = ctlStr + getTlvStrLong("02", pinFormat);

        int cardNoFlag = isPhocket == 2 ? 0 : 1;
        String cardNocombination = (char) cardNoFlag + "";

        cardNocombination = ByteUtil.bytesToHex(ByteUtil.stringToBytes(cardNocombination));

        ctlStr = ctlStr + getTlvStrLong("03", cardNocombination);

        String cardNoStr = cardNoFlag == 1 ? "000000000000" : ByteUtil.formatNumber(cardNo);
        ctlStr = ctlStr + getTlvStrLong("04", cardNoStr);

        byte[] data = ByteUtil.hexToBytes(ctlStr);

        this.lastFrame = PacketUtil.buildFrame('A', 'F', '/', '\u001e', '!', this.sequenceChar, data, '\003');
        byte[] respBytes = sendAndReceive(this.lastFrame, 0);

        ByteUtil.logDebug("BlueManager", "receiveRes::" + ByteUtil.bytesToHex(respBytes));
        if (respBytes == null)
        {
            errorCode = "0001";
            response.put("0000", errorCode);

            return response;
        }

        if ((respBytes.length == 2) && (respBytes[0] == '0') && (respBytes[1] == '7'))
        {
            response.put("0000", "0002");

            return response;
        }
        if (respBytes.length <= 5)
        {
            response.put("0000", "0001");
            return response;
        }

        byte cIL1 = respBytes[1];
        byte cIL2 = respBytes[2];

        byte cIOR1 = respBytes[4];
        byte cIOR2 = respBytes[5];
        if ((cIL1 == 29) && (cIL2 == 8))
        {
            if ((cIOR1 == '0') && (cIOR2 == '0'))
            {
                response.put("0000", "0007");

                return response;
            }

            errorCode = "0001";
        }
        else
        {
            if ((cIOR1 == '0') && (cIOR2 == '0'))
            {
                response.put("0000", "0000");

                byte[] tlvBytes = new byte[respBytes.length - 6];
                System.arraycopy(respBytes, 6, tlvBytes, 0, tlvBytes.length);

                ArrayList<TlvEntry> tlvs = ByteUtil.parseTlv(tlvBytes);
                if (tlvs == null)
                {
                    errorCode = "0001";
                }
                else
                {
                    Map tlvsMap = ByteUtil.tlvToMap(tlvs, 2);

                    if (tlvsMap == null)
                    {
                        errorCode = "0001";
                    }
                    else
                    {
                        response.putAll(tlvsMap);

                        return response;
                    }
                }

            }
            else if ((cIOR1 == '0') && (cIOR2 == '7'))
            {
                errorCode = "0002";
            }
            else if ((cIOR1 == '0') && (cIOR2 == '8'))
            {
                errorCode = "0006";
            }
            else
            {
                errorCode = "0001";
            }
        }
        response.put("0000", errorCode);

        return response;
    }

    public final Map<String, String> dealPbocTrans(int transFlag, String transAmount)
    {
        ByteUtil.logDebug("BlueManager", "dealPBOCStandTrans...tradeType::" + transFlag + "::money::" + transAmount);
        Map response = new HashMap();
        String errorCode = "";

        String bankNo = "";
        String cashNo = "";
        String dateStr = "";
        String timeStr = "";
        String money = "";
        String type = "";
        String arqcDatas = "";

        String dataDate = simpleDateFormat.format(new Date());
        String time = simpleTimeFormat.format(new Date());

        if (transFlag == 4)
        {
            money = "000000000000";
            type = "31";
            arqcDatas = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
        }
        else if (transFlag == 2)
        {
            money = ByteUtil.formatNumber(transAmount);

            ByteUtil.logDebug("BlueManager", "dealPBOCStandTrans...v2::" + money);

            arqcDatas = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
            type = "00";
        }
        else if (transFlag == 3)
        {
            money = ByteUtil.formatNumber(transAmount);

            type = "20";
            arqcDatas = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
        }

        String deviceInfoStr = "01";
        String terminalType = "00";
        String countryCode = "06";
        String cardReadLmt = "01";
        String transType = "00";
        String allEMVData = "";
        String appEMVData = arqcDatas;

        String df7c = "".equals(deviceInfoStr) ? "" : getTlvStrLong("DF7C", deviceInfoStr);
        String df70 = "".equals(terminalType) ? "" : getTlvStrLong("DF70", terminalType);
        String df71 = "".equals(countryCode) ? "" : getTlvStrLong("DF71", countryCode);
        String df72 = "".equals(cardReadLmt) ? "" : getTlvStrLong("DF72", cardReadLmt);
        String df73 = "".equals(transType) ? "" : getTlvStrLong("DF73", transType);
        String df74 = "".equals(allEMVData) ? "" : getTlvStrLong("DF74", allEMVData);
        String df35 = "".equals(appEMVData) ? "" : getTlvStrLong("DF35", appEMVData);

        bankNo = (dataDate == null) || ("".equals(dataDate)) ? "" : getTlvStrLong("9A", dataDate);
        cashNo = (time == null) || ("".equals(time)) ? "" : getTlvStrLong("9F21", time);
        dateStr = (money == null) || ("".equals(money)) ? "" : getTlvStrLong("9F02", money);
        timeStr = "".equals("000000000000") ? "" : getTlvStrLong("9F03", "000000000000");
        money = "".equals(type) ? "" : getTlvStrLong("9C", type);

        String tlvStr = "" + bankNo + cashNo + dateStr + timeStr + money + df7c + df70 + df71 + df72 + df73 + df74 + df35;
        ByteUtil.logDebug("BlueManager", "tlvStr::" + tlvStr);

        byte[] data = ByteUtil.hexToBytes(getTlvStrLong("01", tlvStr));

        this.lastFrame = PacketUtil.buildFrame('A', 'F', '/', '\u001c', '\u0005', this.sequenceChar, data, '\003');

        byte[] respBytes = sendAndReceive(this.lastFrame, 0);
        ByteUtil.logDebug("BlueManager", "receiveRes::" + ByteUtil.bytesToHex(respBytes));

        if (respBytes == null)
        {
            errorCode = "0001";
            response.put("0000", errorCode);

            return response;
        }

        if ((respBytes.length == 2) && (respBytes[0] == '0') && (respBytes[1] == '7'))
        {
            errorCode = "0002";
            response.put("0000", errorCode);

            return response;
        }

        if (respBytes.length <= 5)
        {
            response.put("0000", "0001");

            return response;
        }

        byte cIOR1 = respBytes[4];
        byte cIOR2 = respBytes[5];

        if ((cIOR1 == '0') && (cIOR2 == '0'))
        {
            response.put("0000", "0000");

            byte[] tlvBytes = new byte[respBytes.length - 6];
            System.arraycopy(respBytes, 6, tlvBytes, 0, tlvBytes.length);

            ArrayList<TlvEntry> tlvs = ByteUtil.parseTlv(tlvBytes);
            if (tlvs == null)
            {
                errorCode = "0001";
            }
            else
            {

                String signedData = tlvs.get(0).getValue();
                if ((signedData == null) || ("".equals(signedData)))
                {
                    errorCode = "0001";
                }
                else
                {
                    tlvs = ByteUtil.parseTlv(ByteUtil.hexToBytes(signedData));

                    Map<String, String> tlvsMap = ByteUtil.tlvToMap(tlvs, 2);
                    if (tlvsMap == null)
                    {
                        errorCode = "0001";
                    }
                    else
                    {
                        String datasTlvs55;

                        String datasDF5F24;
                        if (transFlag == 4)
                        {
                            String dataF82 = tlvsMap.get("82") == null ? "" : tlvsMap.get("82");
                            String dataF84 = tlvsMap.get("84") == null ? "" : tlvsMap.get("84");
                            String dataF95 = tlvsMap.get("95") == null ? "" : tlvsMap.get("95");
                            String dataF9A = tlvsMap.get("9A") == null ? "" : tlvsMap.get("9A");
                            String dataF9C = tlvsMap.get("9C") == null ? "" : tlvsMap.get("9C");
                            String data5F2A = tlvsMap.get("5F2A") == null ? "" : tlvsMap.get("5F2A");
                            String dataF02 = tlvsMap.get("9F02") == null ? "" : tlvsMap.get("9F02");
                            String dataF03 = tlvsMap.get("9F03") == null ? "" : tlvsMap.get("9F03");
                            String dataF10 = tlvsMap.get("9F10") == null ? "" : tlvsMap.get("9F10");
                            String dataF1A = tlvsMap.get("9F1A") == null ? "" : tlvsMap.get("9F1A");
                            String dataF26 = tlvsMap.get("9F26") == null ? "" : tlvsMap.get("9F26");
                            String dataF27 = tlvsMap.get("9F27") == null ? "" : tlvsMap.get("9F27");
                            String dataF33 = tlvsMap.get("9F33") == null ? "" : tlvsMap.get("9F33");
                            String dataF34 = tlvsMap.get("9F34") == null ? "" : tlvsMap.get("9F34");
                            String dataF36 = tlvsMap.get("9F36") == null ? "" : tlvsMap.get("9F36");
                            String dataF37 = tlvsMap.get("9F37") == null ? "" : tlvsMap.get("9F37");
                            String dataF35 = tlvsMap.get("9F35") == null ? "" : tlvsMap.get("9F35");
                            String dataF41 = tlvsMap.get("9F41") == null ? "" : tlvsMap.get("9F41");
                            String date = tlvsMap.get("5F24") == null ? "" : tlvsMap.get("5F24").substring(0, 4);

                            String tf9F33 = getTlvString("9F33", dataF33);
                            String tf95 = getTlvString("95", dataF95);
                            String tf9F1A = getTlvString("9F1A", dataF1A);
                            String tf9A = getTlvString("9A", dataF9A);
                            String tf9F37 = getTlvString("9F37", dataF37);
                            String tf82 = getTlvString("82", dataF82);
                            String tf9F36 = getTlvString("9F36", dataF36);
                            String tf9F26 = getTlvString("9F26", dataF26);
                            String tf9F10 = getTlvString("9F10", dataF10);
                            String tf9C = getTlvString("9C", dataF9C);
                            String tf9F02 = getTlvString("9F02", dataF02);
                            String tf5F2A = getTlvString("5F2A", data5F2A);
                            String tf9F03 = getTlvString("9F03", dataF03);
                            String tf9F34 = getTlvString("9F34", dataF34);
                            String tf9F27 = getTlvString("9F27", dataF27);
                            String tf84 = getTlvString("84", dataF84);
                            String tf9F35 = getTlvString("9F35", dataF35);
                            String tf9F41 = getTlvString("9F41", dataF41);

                            String tf9F09 = "9F090200019F1E083132333435363738";

                            datasTlvs55 = tf9F33 + tf95 + tf9F1A + tf9A + tf9F37 + tf82 + tf9F36 + tf9F26 + tf9F10 + tf9C + tf9F02 + tf5F2A + tf9F03 + tf9F34 + tf9F27
                                    + tf84 + tf9F35 + tf9F41 + tf9F09;

                            datasDF5F24 = date;
                        }
                        else if (transFlag == 2)
                        {
                            String dataF82 = tlvsMap.get("82") == null ? "" : tlvsMap.get("82");
                            String dataF84 = tlvsMap.get("84") == null ? "" : tlvsMap.get("84");
                            String dataF95 = tlvsMap.get("95") == null ? "" : tlvsMap.get("95");
                            String dataF9A = tlvsMap.get("9A") == null ? "" : tlvsMap.get("9A");
                            String dataF9C = tlvsMap.get("9C") == null ? "" : tlvsMap.get("9C");
                            String data5F2A = tlvsMap.get("5F2A") == null ? "" : tlvsMap.get("5F2A");
                            String dataF02 = tlvsMap.get("9F02") == null ? "" : tlvsMap.get("9F02");
                            String dataF03 = tlvsMap.get("9F03") == null ? "" : tlvsMap.get("9F03");
                            String dataF10 = tlvsMap.get("9F10") == null ? "" : tlvsMap.get("9F10");
                            String dataF1A = tlvsMap.get("9F1A") == null ? "" : tlvsMap.get("9F1A");
                            String dataF26 = tlvsMap.get("9F26") == null ? "" : tlvsMap.get("9F26");
                            String dataF27 = tlvsMap.get("9F27") == null ? "" : tlvsMap.get("9F27");
                            String dataF33 = tlvsMap.get("9F33") == null ? "" : tlvsMap.get("9F33");
                            String dataF34 = tlvsMap.get("9F34") == null ? "" : tlvsMap.get("9F34");
                            String dataF36 = tlvsMap.get("9F36") == null ? "" : tlvsMap.get("9F36");
                            String dataF37 = tlvsMap.get("9F37") == null ? "" : tlvsMap.get("9F37");
                            String dataF35 = tlvsMap.get("9F35") == null ? "" : tlvsMap.get("9F35");
                            String dataF41 = tlvsMap.get("9F41") == null ? "" : tlvsMap.get("9F41");
                            String date = tlvsMap.get("5F24") == null ? "" : tlvsMap.get("5F24").substring(0, 4);

                            String tf9F33 = getTlvString("9F33", dataF33);
                            String tf95 = getTlvString("95", dataF95);
                            String tf9F1A = getTlvString("9F1A", dataF1A);
                            String tf9A = getTlvString("9A", dataF9A);
                            String tf9F37 = getTlvString("9F37", dataF37);
                            String tf82 = getTlvString("82", dataF82);
                            String tf9F36 = getTlvString("9F36", dataF36);
                            String tf9F26 = getTlvString("9F26", dataF26);
                            String tf9F10 = getTlvString("9F10", dataF10);
                            String tf9C = getTlvString("9C", dataF9C);
                            String tf9F02 = getTlvString("9F02", dataF02);
                            String tf5F2A = getTlvString("5F2A", data5F2A);
                            String tf9F03 = getTlvString("9F03", dataF03);
                            String tf9F34 = getTlvString("9F34", dataF34);
                            String tf9F27 = getTlvString("9F27", dataF27);
                            String tf84 = getTlvString("84", dataF84);
                            String tf9F35 = getTlvString("9F35", dataF35);
                            String tf9F41 = getTlvString("9F41", dataF41);

                            String tf9F09 = "9F090200019F1E083132333435363738";

                            datasTlvs55 = tf9F33 + tf95 + tf9F1A + tf9A + tf9F37 + tf82 + tf9F36 + tf9F26 + tf9F10 + tf9C + tf9F02 + tf5F2A + tf9F03 + tf9F34 + tf9F27
                                    + tf84 + tf9F35 + tf9F41 + tf9F09;

                            datasDF5F24 = date;
                        }
                        else if (transFlag == 3)
                        {
                            String dataF82 = tlvsMap.get("82") == null ? "" : tlvsMap.get("82");
                            String dataF84 = tlvsMap.get("84") == null ? "" : tlvsMap.get("84");
                            String dataF95 = tlvsMap.get("95") == null ? "" : tlvsMap.get("95");
                            String dataF9A = tlvsMap.get("9A") == null ? "" : tlvsMap.get("9A");
                            String dataF9C = tlvsMap.get("9C") == null ? "" : tlvsMap.get("9C");
                            String data5F2A = tlvsMap.get("5F2A") == null ? "" : tlvsMap.get("5F2A");
                            String dataF02 = tlvsMap.get("9F02") == null ? "" : tlvsMap.get("9F02");
                            String dataF03 = tlvsMap.get("9F03") == null ? "" : tlvsMap.get("9F03");
                            String dataF10 = tlvsMap.get("9F10") == null ? "" : tlvsMap.get("9F10");
                            String dataF1A = tlvsMap.get("9F1A") == null ? "" : tlvsMap.get("9F1A");
                            String dataF26 = tlvsMap.get("9F26") == null ? "" : tlvsMap.get("9F26");
                            String dataF27 = tlvsMap.get("9F27") == null ? "" : tlvsMap.get("9F27");
                            String dataF33 = tlvsMap.get("9F33") == null ? "" : tlvsMap.get("9F33");
                            String dataF34 = tlvsMap.get("9F34") == null ? "" : tlvsMap.get("9F34");
                            String dataF36 = tlvsMap.get("9F36") == null ? "" : tlvsMap.get("9F36");
                            String dataF37 = tlvsMap.get("9F37") == null ? "" : tlvsMap.get("9F37");
                            String dataF35 = tlvsMap.get("9F35") == null ? "" : tlvsMap.get("9F35");
                            String dataF41 = tlvsMap.get("9F41") == null ? "" : tlvsMap.get("9F41");
                            String date = tlvsMap.get("5F24") == null ? "" : tlvsMap.get("5F24").substring(0, 4);

                            String tf9F33 = getTlvString("9F33", dataF33);
                            String tf95 = getTlvString("95", dataF95);
                            String tf9F1A = getTlvString("9F1A", dataF1A);
                            String tf9A = getTlvString("9A", dataF9A);
                            String tf9F37 = getTlvString("9F37", dataF37);
                            String tf82 = getTlvString("82", dataF82);
                            String tf9F36 = getTlvString("9F36", dataF36);
                            String tf9F26 = getTlvString("9F26", dataF26);
                            String tf9F10 = getTlvString("9F10", dataF10);
                            String tf9C = getTlvString("9C", dataF9C);
                            String tf9F02 = getTlvString("9F02", dataF02);
                            String tf5F2A = getTlvString("5F2A", data5F2A);
                            String tf9F03 = getTlvString("9F03", dataF03);
                            String tf9F34 = getTlvString("9F34", dataF34);
                            String tf9F27 = getTlvString("9F27", dataF27);
                            String tf84 = getTlvString("84", dataF84);
                            String tf9F35 = getTlvString("9F35", dataF35);
                            String tf9F41 = getTlvString("9F41", dataF41);

                            String tf9F09 = "9F090200019F1E083132333435363738";

                            datasTlvs55 = tf9F33 + tf95 + tf9F1A + tf9A + tf9F37 + tf82 + tf9F36 + tf9F26 + tf9F10 + tf9C + tf9F02 + tf5F2A + tf9F03 + tf9F34 + tf9F27
                                    + tf84 + tf9F35 + tf9F41 + tf9F09;

                            datasDF5F24 = date;
                        }
                        else
                        {
                            datasTlvs55 = "";
                            datasDF5F24 = "";
                        }
                        tlvsMap.put("55", datasTlvs55);
                        tlvsMap.put("5F24", datasDF5F24);

                        response.putAll(tlvsMap);

                        return response;
                    }

                }

            }

        }
        else
        {
            if ((cIOR1 == '0') && (cIOR2 == '7'))
            {
                errorCode = "0002";

                response.put("0000", errorCode);

                return response;
            }

            if (((cIOR1 == '0') && (cIOR2 == '2')) || ((cIOR1 == '0') && (cIOR2 == '6')))
            {
                errorCode = "0003";

                response.put("0000", errorCode);

                return response;
            }

            errorCode = "0001";
        }
        response.put("0000", errorCode);

        return response;
    }

    public final Map<String, String> startCSwiper(int timeout, String moneyTran, int lenth, int isPhocket)
    {
        ByteUtil.logDebug("BlueManager", "startCSwiper...");
        Map response = new HashMap();

        String errorCode = "";

        calcSequenceChar();

        String dataL = String.format("%02d", new Object[] { Integer.valueOf(3) });
        dataL = getTlvStrLong("01", dataL);

        String lenHex = Integer.toHexString(lenth);
        int len = lenHex.length();
        if (len == 1)
        {
            lenHex = "0" + lenHex;
        }
        else if (len > 2)
        {
            lenHex = lenHex.substring(len - 2);
        }
        String lenTlv = getTlvStrLong("02", lenHex);

        String money = "000000000000";
        if ((moneyTran != null) && (moneyTran.length() != 0))
        {
            money = ByteUtil.formatNumber(moneyTran);
        }

        money = getTlvStrLong("03", money);

        String dataDate = simpleDateFormat.format(new Date());
        dataDate = getTlvStrLong("04", dataDate);

        String type = isPhocket == 4 ? "31" : "00";
        type = getTlvStrLong("05", type);

        String ctlStr = dataL + lenTlv + money + dataDate + type;

        byte[] data = ByteUtil.hexToBytes(ctlStr);

        this.lastFrame = PacketUtil.buildFrame('A', 'F', '/', '\u00d1', '!', this.sequenceChar, data, '\003');

        int cmdTimeout = lenth + 10;

        byte[] respBytes = sendAndReceive(this.lastFrame, cmdTimeout);
        ByteUtil.logDebug("BlueManager", "receiveRes::" + ByteUtil.bytesToHex(respBytes));

        if (respBytes == null)
        {
            errorCode = "0001";
            response.put("0000", errorCode);

            return response;
        }

        if ((respBytes.length == 2) && (respBytes[0] == '0') && (respBytes[1] == '7'))
        {
            errorCode = "0002";
            response.put("0000", errorCode);

            return response;
        }

        if (respBytes.length <= 5)
        {
            response.put("0000", "0001");
            return response;
        }

        byte cIL1 = respBytes[1];
        byte cIL2 = respBytes[2];

        byte cIOR1 = respBytes[4];
        byte cIOR2 = respBytes[5];
        if ((cIL1 == 29) && (cIL2 == 8))
        {
            if ((cIOR1 == '0') && (cIOR2 == '0'))
            {
                errorCode = "0007";

                response.put("0000", errorCode);

                return response;
            }

            errorCode = "0001";
        }
        else if ((cIOR1 == '0') && (cIOR2 == '0'))
        {
            errorCode = "0000";
            response.put("0000", errorCode);

            byte[] tlvBytes = new byte[respBytes.length - 6];
            System.arraycopy(respBytes, 6, tlvBytes, 0, tlvBytes.length);

            ArrayList<TlvEntry> tlvs = ByteUtil.parseTlv(tlvBytes);
            if (tlvs == null)
            {
                return response;
            }

            Map tlvsMap = ByteUtil.tlvToMap(tlvs, 1);
            if (tlvsMap == null)
            {
                return response;
            }
            response.putAll(tlvsMap);

            return response;
        }
        else if ((cIOR1 == '0') && (cIOR2 == '7'))
        {
            errorCode = "0002";
        }
        else if ((cIOR1 == '0') && (cIOR2 == '8'))
        {
            errorCode = "0006";
        }
        else
        {
            errorCode = "0001";
        }
        response.put("0000", errorCode);

        return response;
    }

    public final Map<String, String> calcMac(byte[] bytes, boolean isx99pack)
    {
        ByteUtil.logDebug("BlueManager", "calcMac...");
        Map response = new HashMap();

        String errorCode = "";

        String macStr = ByteUtil.bytesToHex(bytes);

        calcSequenceChar();

        String sourceDataStr = getTlvStrLong("01", macStr);

        String macLenStr = "Z";
        macLenStr = ByteUtil.bytesToHex(ByteUtil.stringToBytes(macLenStr));
        macLenStr = getTlvStrLong("02", macLenStr);

        String ctlStr = sourceDataStr + macLenStr;

        byte[] data = ByteUtil.hexToBytes(ctlStr);

        this.lastFrame = PacketUtil.buildFrame('A', 'F', '/', '\u001e', '\u0005', this.sequenceChar, data, '\003');

        byte[] respBytes = sendAndReceive(this.lastFrame, 0);
        ByteUtil.logDebug("BlueManager", "receiveRes::" + ByteUtil.bytesToHex(respBytes));

        if (respBytes == null)
        {
            errorCode = "0001";

            response.put("0000", errorCode);

            return response;
        }

        if ((respBytes.length == 2) && (respBytes[0] == '0') && (respBytes[1] == '7'))
        {
            errorCode = "0002";
            response.put("0000", errorCode);

            return response;
        }

        if (respBytes.length <= 5)
        {
            response.put("0000", "0001");
            return response;
        }

        byte cIOR1 = respBytes[4];
        byte cIOR2 = respBytes[5];
        if ((cIOR1 == '0') && (cIOR2 == '0'))
        {
            errorCode = "0000";
            response.put("0000", errorCode);

            byte[] tlvBytes = new byte[respBytes.length - 6];
            System.arraycopy(respBytes, 6, tlvBytes, 0, tlvBytes.length);

            ArrayList<TlvEntry> tlvs = ByteUtil.parseTlv(tlvBytes);

            Map tlvsMap = ByteUtil.tlvToMap(tlvs, 2);
            response.putAll(tlvsMap);

            return response;
        }

        if ((cIOR1 == '0') && (cIOR2 == '7'))
        {
            errorCode = "0002";
        }
        else
        {
            errorCode = "0001";
        }
        response.put("0000", errorCode);

        return response;
    }

    public final void stopDiscovery()
    {
        ByteUtil.logDebug("BlueManager", "stopDiscovery...");
        if (this.discovering)
        {
            this.discovering = false;
            this.bluetoothAdapter.cancelDiscovery();
            this.callback.onScanState(0, null);
        }
    }

    public final void startConnect(String addStr, long connectTimeout)
    {
        stopDiscovery();

        ByteUtil.logDebug("BlueManager", "startConnect>>>addStr::" + addStr);

        ConnectTask connectTask = new ConnectTask(this, addStr, connectTimeout);
        Thread t = new Thread(connectTask);
        t.start();
    }

    public final boolean sendCommand(byte[] msgBytes)
    {
        calcSequenceChar();

        String str = ByteUtil.bytesToHex(msgBytes);
        String ctlStr = getTlvStrLong("01", str);

        byte[] data = ByteUtil.hexToBytes(ctlStr);

        this.lastFrame = PacketUtil.buildFrame('A', 'F', '/', '\u001e', '\u0004', this.sequenceChar, data, '\003');

        byte[] respBytes = sendAndReceive(this.lastFrame, 0);
        ByteUtil.logDebug("BlueManager", "receiveRes::" + ByteUtil.bytesToHex(respBytes));

        return isResponseOk(respBytes, '\036', '\004');
    }

    public final Map<String, String> getDeviceInfo()
    {
        ByteUtil.logDebug("BlueManager", "getDeviceInfo...");
        Map<String, String> response = new HashMap();

        String errorCode = "";

        calcSequenceChar();

        this.lastFrame = PacketUtil.buildFrame('A', 'F', '/', '\u00f1', '\u0001', this.sequenceChar, null, '\003');

        ByteUtil.logDebug("BlueManager", "sendMsg::" + ByteUtil.bytesToHex(this.lastFrame));

        byte[] respBytes = sendAndReceive(this.lastFrame, 0);

        ByteUtil.logDebug("BlueManager", "receiveRes::" + ByteUtil.bytesToHex(respBytes));

        if (respBytes == null)
        {
            errorCode = "0001";
            response.put("0000", errorCode);

            return response;
        }

        if ((respBytes.length == 2) && (respBytes[0] == '0') && (respBytes[1] == '7'))
        {
            errorCode = "0002";
            response.put("0000", errorCode);

            return response;
        }

        if (respBytes.length <= 5)
        {
            response.put("0000", "0001");
            return response;
        }

        byte cIOR1 = respBytes[4];
        byte cIOR2 = respBytes[5];

        if ((cIOR1 == '0') && (cIOR2 == '0'))
        {
            errorCode = "0000";

            response.put("0000", errorCode);

            byte[] tlvBytes = new byte[respBytes.length - 6];
            System.arraycopy(respBytes, 6, tlvBytes, 0, tlvBytes.length);

            ArrayList<TlvEntry> tlvs = ByteUtil.parseTlv(tlvBytes);

            Map<String, String> tlvsMap = ByteUtil.tlvToMap(tlvs, 2);

            if ((tlvsMap == null) || (!tlvsMap.containsKey("01")) || (!tlvsMap.containsKey("06")))
            {
                return null;
            }

            String dataF01 = tlvsMap.get("01");

            dataF01 = dataF01.replace("FF", "");
            dataF01 = new String(ByteUtil.toAsciiBytes(ByteUtil.hexToBytes(dataF01)));

            tlvsMap.put("01", dataF01);

            dataF01 = tlvsMap.get("06");

            dataF01 = dataF01.replace("FF", "");
            dataF01 = new String(ByteUtil.toAsciiBytes(ByteUtil.hexToBytes(dataF01)));

            tlvsMap.put("06", dataF01);

            response.putAll(tlvsMap);

            return response;
        }

        if ((cIOR1 == '0') && (cIOR2 == '7'))
        {
            errorCode = "0002";
        }
        else
        {
            errorCode = "0001";
        }
        response.put("0000", errorCode);

        return response;
    }

    public final Map<String, String> dealPbocTransFull(int transFlag, String transAmount)
    {
        ByteUtil.logDebug("BlueManager", "dealPBOCStandTrans...tradeType ＝ " + transFlag);
        Map response = new HashMap();

        String bankNo = "";
        String cashNo = "";
        String dateStr = "";
        String timeStr = "";
        String money = "";
        String bankflows = "";
        String arqcDatas = "";

        String dataDate = simpleDateFormat.format(new Date());
        String time = simpleTimeFormat.format(new Date());
        if (transFlag == 4)
        {
            money = "000000000000";

            bankflows = "31";
            arqcDatas = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
        }
        else if (transFlag == 2)
        {
            money = ByteUtil.formatNumber(transAmount);

            bankflows = "00";
            arqcDatas = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
        }
        else if (transFlag == 3)
        {
            money = ByteUtil.formatNumber(transAmount);

            bankflows = "20";
            arqcDatas = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
        }
        String deviceInfoStr = "01";
        String terminalType = "00";
        String countryCode = "06";
        String cardReadLmt = "01";
        String transType = "00";
        String allEMVData = "";
        String appEMVData = arqcDatas;

        String df7c = "".equals(deviceInfoStr) ? "" : getTlvStrLong("DF7C", deviceInfoStr);
        String df70 = "".equals(terminalType) ? "" : getTlvStrLong("DF70", terminalType);
        String df71 = "".equals(countryCode) ? "" : getTlvStrLong("DF71", countryCode);
        String df72 = "".equals(cardReadLmt) ? "" : getTlvStrLong("DF72", cardReadLmt);
        String df73 = "".equals(transType) ? "" : getTlvStrLong("DF73", transType);
        String df74 = "".equals(allEMVData) ? "" : getTlvStrLong("DF74", allEMVData);
        String df35 = "".equals(appEMVData) ? "" : getTlvStrLong("DF35", appEMVData);

        bankNo = (dataDate == null) || ("".equals(dataDate)) ? "" : getTlvStrLong("9A", dataDate);
        cashNo = (time == null) || ("".equals(time)) ? "" : getTlvStrLong("9F21", time);
        dateStr = (money == null) || ("".equals(money)) ? "" : getTlvStrLong("9F02", money);
        timeStr = "".equals("000000000000") ? "" : getTlvStrLong("9F03", "000000000000");
        money = "".equals(bankflows) ? "" : getTlvStrLong("9C", bankflows);

        String tlvStr = "" + bankNo + cashNo + dateStr + timeStr + money + df7c + df70 + df71 + df72 + df73 + df74 + df35;
        ByteUtil.logDebug("BlueManager", "tlvStr::" + tlvStr);

        byte[] data = ByteUtil.hexToBytes(getTlvStrLong("01", tlvStr));

        this.lastFrame = PacketUtil.buildFrame('A', 'F', '/', '\u001c', '\b', this.sequenceChar, data, '\003');


        String errorCode = "";

        byte[] respBytes = sendAndReceive(this.lastFrame, 0);

        ByteUtil.logDebug("BlueManager", "receiveRes::" + ByteUtil.bytesToHex(respBytes));
        if (respBytes == null)
        {
            errorCode = "0001";

            response.put("0000", errorCode);

            return response;
        }

        if ((respBytes.length == 2) && (respBytes[0] == '0') && (respBytes[1] == '7'))
        {
            errorCode = "0002";
            response.put("0000", errorCode);

            return response;
        }

        if (respBytes.length <= 5)
        {
            response.put("0000", "0001");
            return response;
        }

        byte cIOR1 = respBytes[4];
        byte cIOR2 = respBytes[5];

        if ((cIOR1 == '0') && (cIOR2 == '0'))
        {
            errorCode = "0000";
            response.put("0000", errorCode);

            byte[] tlvBytes = new byte[respBytes.length - 6];
            System.arraycopy(respBytes, 6, tlvBytes, 0, tlvBytes.length);

            ArrayList<TlvEntry> tlvs = ByteUtil.parseTlv(tlvBytes);
            if (tlvs == null)
            {
                errorCode = "0001";
            }
            else
            {

                String signedData = tlvs.get(0).getValue();
                if ((signedData == null) || ("".equals(signedData)))
                {
                    errorCode = "0001";
                }
                else
                {
                    tlvs = ByteUtil.parseTlv(ByteUtil.hexToBytes(signedData));

                    Map<String, String> tlvsMap = ByteUtil.tlvToMap(tlvs, 2);
                    if (tlvsMap == null)
                    {
                        errorCode = "0001";
                    }
                    else
                    {
                        String datasTlvs55;

                        String datasDF5F24;

                        String datasF9F10;
                        if (transFlag == 4)
                        {
                            String dataF82 = tlvsMap.get("82") == null ? "" : tlvsMap.get("82");
                            String dataF84 = tlvsMap.get("84") == null ? "" : tlvsMap.get("84");
                            String dataF95 = tlvsMap.get("95") == null ? "" : tlvsMap.get("95");
                            String dataF9A = tlvsMap.get("9A") == null ? "" : tlvsMap.get("9A");
                            String dataF9C = tlvsMap.get("9C") == null ? "" : tlvsMap.get("9C");
                            String data5F2A = tlvsMap.get("5F2A") == null ? "" : tlvsMap.get("5F2A");
                            String dataF02 = tlvsMap.get("9F02") == null ? "" : tlvsMap.get("9F02");
                            String dataF03 = tlvsMap.get("9F03") == null ? "" : tlvsMap.get("9F03");
                            String dataF10 = tlvsMap.get("9F10") == null ? "" : tlvsMap.get("9F10");
                            String dataF1A = tlvsMap.get("9F1A") == null ? "" : tlvsMap.get("9F1A");
                            String dataF26 = tlvsMap.get("9F26") == null ? "" : tlvsMap.get("9F26");
                            String dataF27 = tlvsMap.get("9F27") == null ? "" : tlvsMap.get("9F27");
                            String dataF33 = tlvsMap.get("9F33") == null ? "" : tlvsMap.get("9F33");
                            String dataF34 = tlvsMap.get("9F34") == null ? "" : tlvsMap.get("9F34");
                            String dataF36 = tlvsMap.get("9F36") == null ? "" : tlvsMap.get("9F36");
                            String dataF37 = tlvsMap.get("9F37") == null ? "" : tlvsMap.get("9F37");
                            String dataF35 = tlvsMap.get("9F35") == null ? "" : tlvsMap.get("9F35");
                            String dataF41 = tlvsMap.get("9F41") == null ? "" : tlvsMap.get("9F41");
                            String date = tlvsMap.get("5F24") == null ? "" : tlvsMap.get("5F24").substring(0, 4);

                            String tf9F33 = getTlvString("9F33", dataF33);
                            String tf95 = getTlvString("95", dataF95);
                            String tf9F1A = getTlvString("9F1A", dataF1A);
                            String tf9A = getTlvString("9A", dataF9A);
                            String tf9F37 = getTlvString("9F37", dataF37);
                            String tf82 = getTlvString("82", dataF82);
                            String tf9F36 = getTlvString("9F36", dataF36);
                            String tf9F26 = getTlvString("9F26", dataF26);
                            String tf9F10 = getTlvString("9F10", dataF10);
                            String tf9C = getTlvString("9C", dataF9C);
                            String tf9F02 = getTlvString("9F02", dataF02);
                            String tf5F2A = getTlvString("5F2A", data5F2A);
                            String tf9F03 = getTlvString("9F03", dataF03);
                            String tf9F34 = getTlvString("9F34", dataF34);
                            String tf9F27 = getTlvString("9F27", dataF27);
                            String tf84 = getTlvString("84", dataF84);
                            String tf9F35 = getTlvString("9F35", dataF35);
                            String tf9F41 = getTlvString("9F41", dataF41);

                            String tf9F09 = "9F090200019F1E083132333435363738";

                            datasTlvs55 = tf9F33 + tf95 + tf9F1A + tf9A + tf9F37 + tf82 + tf9F36 + tf9F26 + tf9F10 + tf9C + tf9F02 + tf5F2A + tf9F03 + tf9F34 + tf9F27
                                    + tf84 + tf9F35 + tf9F41 + tf9F09;

                            datasDF5F24 = date;
                            datasF9F10 = dataF10;
                        }
                        else if (transFlag == 2)
                        {
                            String dataF82 = tlvsMap.get("82") == null ? "" : tlvsMap.get("82");
                            String dataF84 = tlvsMap.get("84") == null ? "" : tlvsMap.get("84");
                            String dataF95 = tlvsMap.get("95") == null ? "" : tlvsMap.get("95");
                            String dataF9A = tlvsMap.get("9A") == null ? "" : tlvsMap.get("9A");
                            String dataF9C = tlvsMap.get("9C") == null ? "" : tlvsMap.get("9C");
                            String data5F2A = tlvsMap.get("5F2A") == null ? "" : tlvsMap.get("5F2A");
                            String dataF02 = tlvsMap.get("9F02") == null ? "" : tlvsMap.get("9F02");
                            String dataF03 = tlvsMap.get("9F03") == null ? "" : tlvsMap.get("9F03");
                            String dataF10 = tlvsMap.get("9F10") == null ? "" : tlvsMap.get("9F10");
                            String dataF1A = tlvsMap.get("9F1A") == null ? "" : tlvsMap.get("9F1A");
                            String dataF26 = tlvsMap.get("9F26") == null ? "" : tlvsMap.get("9F26");
                            String dataF27 = tlvsMap.get("9F27") == null ? "" : tlvsMap.get("9F27");
                            String dataF33 = tlvsMap.get("9F33") == null ? "" : tlvsMap.get("9F33");
                            String dataF34 = tlvsMap.get("9F34") == null ? "" : tlvsMap.get("9F34");
                            String dataF36 = tlvsMap.get("9F36") == null ? "" : tlvsMap.get("9F36");
                            String dataF37 = tlvsMap.get("9F37") == null ? "" : tlvsMap.get("9F37");
                            String dataF35 = tlvsMap.get("9F35") == null ? "" : tlvsMap.get("9F35");
                            String dataF41 = tlvsMap.get("9F41") == null ? "" : tlvsMap.get("9F41");
                            String date = tlvsMap.get("5F24") == null ? "" : tlvsMap.get("5F24").substring(0, 4);

                            String tf9F33 = getTlvString("9F33", dataF33);
                            String tf95 = getTlvString("95", dataF95);
                            String tf9F1A = getTlvString("9F1A", dataF1A);
                            String tf9A = getTlvString("9A", dataF9A);
                            String tf9F37 = getTlvString("9F37", dataF37);
                            String tf82 = getTlvString("82", dataF82);
                            String tf9F36 = getTlvString("9F36", dataF36);
                            String tf9F26 = getTlvString("9F26", dataF26);
                            String tf9F10 = getTlvString("9F10", dataF10);
                            String tf9C = getTlvString("9C", dataF9C);
                            String tf9F02 = getTlvString("9F02", dataF02);
                            String tf5F2A = getTlvString("5F2A", data5F2A);
                            String tf9F03 = getTlvString("9F03", dataF03);
                            String tf9F34 = getTlvString("9F34", dataF34);
                            String tf9F27 = getTlvString("9F27", dataF27);
                            String tf84 = getTlvString("84", dataF84);
                            String tf9F35 = getTlvString("9F35", dataF35);
                            String tf9F41 = getTlvString("9F41", dataF41);

                            String tf9F09 = "9F090200019F1E083132333435363738";

                            datasTlvs55 = tf9F33 + tf95 + tf9F1A + tf9A + tf9F37 + tf82 + tf9F36 + tf9F26 + tf9F10 + tf9C + tf9F02 + tf5F2A + tf9F03 + tf9F34 + tf9F27
                                    + tf84 + tf9F35 + tf9F41 + tf9F09;

                            datasDF5F24 = date;
                            datasF9F10 = dataF10;
                        }
                        else if (transFlag == 3)
                        {
                            String dataF82 = tlvsMap.get("82") == null ? "" : tlvsMap.get("82");
                            String dataF84 = tlvsMap.get("84") == null ? "" : tlvsMap.get("84");
                            String dataF95 = tlvsMap.get("95") == null ? "" : tlvsMap.get("95");
                            String dataF9A = tlvsMap.get("9A") == null ? "" : tlvsMap.get("9A");
                            String dataF9C = tlvsMap.get("9C") == null ? "" : tlvsMap.get("9C");
                            String data5F2A = tlvsMap.get("5F2A") == null ? "" : tlvsMap.get("5F2A");
                            String dataF02 = tlvsMap.get("9F02") == null ? "" : tlvsMap.get("9F02");
                            String dataF03 = tlvsMap.get("9F03") == null ? "" : tlvsMap.get("9F03");
                            String dataF10 = tlvsMap.get("9F10") == null ? "" : tlvsMap.get("9F10");
                            String dataF1A = tlvsMap.get("9F1A") == null ? "" : tlvsMap.get("9F1A");
                            String dataF26 = tlvsMap.get("9F26") == null ? "" : tlvsMap.get("9F26");
                            String dataF27 = tlvsMap.get("9F27") == null ? "" : tlvsMap.get("9F27");
                            String dataF33 = tlvsMap.get("9F33") == null ? "" : tlvsMap.get("9F33");
                            String dataF34 = tlvsMap.get("9F34") == null ? "" : tlvsMap.get("9F34");
                            String dataF36 = tlvsMap.get("9F36") == null ? "" : tlvsMap.get("9F36");
                            String dataF37 = tlvsMap.get("9F37") == null ? "" : tlvsMap.get("9F37");
                            String dataF35 = tlvsMap.get("9F35") == null ? "" : tlvsMap.get("9F35");
                            String dataF41 = tlvsMap.get("9F41") == null ? "" : tlvsMap.get("9F41");
                            String date = tlvsMap.get("5F24") == null ? "" : tlvsMap.get("5F24").substring(0, 4);

                            String tf9F33 = getTlvString("9F33", dataF33);
                            String tf95 = getTlvString("95", dataF95);
                            String tf9F1A = getTlvString("9F1A", dataF1A);
                            String tf9A = getTlvString("9A", dataF9A);
                            String tf9F37 = getTlvString("9F37", dataF37);
                            String tf82 = getTlvString("82", dataF82);
                            String tf9F36 = getTlvString("9F36", dataF36);
                            String tf9F26 = getTlvString("9F26", dataF26);
                            String tf9F10 = getTlvString("9F10", dataF10);
                            String tf9C = getTlvString("9C", dataF9C);
                            String tf9F02 = getTlvString("9F02", dataF02);
                            String tf5F2A = getTlvString("5F2A", data5F2A);
                            String tf9F03 = getTlvString("9F03", dataF03);
                            String tf9F34 = getTlvString("9F34", dataF34);
                            String tf9F27 = getTlvString("9F27", dataF27);
                            String tf84 = getTlvString("84", dataF84);
                            String tf9F35 = getTlvString("9F35", dataF35);
                            String tf9F41 = getTlvString("9F41", dataF41);

                            String tf9F09 = "9F090200019F1E083132333435363738";

                            datasTlvs55 = tf9F33 + tf95 + tf9F1A + tf9A + tf9F37 + tf82 + tf9F36 + tf9F26 + tf9F10 + tf9C + tf9F02 + tf5F2A + tf9F03 + tf9F34 + tf9F27
                                    + tf84 + tf9F35 + tf9F41 + tf9F09;

                            datasDF5F24 = date;
                            datasF9F10 = dataF10;
                        }
                        else
                        {
                            datasTlvs55 = "";
                            datasDF5F24 = "";
                            datasF9F10 = "";
                        }

                        // "706179" flags whether byte 10 of the issuer application data (9F10) is 07
                        if ((datasF9F10 == null) || (datasF9F10.length() < 20) || (!datasF9F10.substring(18, 20).equals("07")))
                        {
                            tlvsMap.put("706179", "0");
                        }
                        else
                        {
                            tlvsMap.put("706179", "1");
                        }
                        tlvsMap.put("55", datasTlvs55);
                        tlvsMap.put("5F24", datasDF5F24);

                        response.putAll(tlvsMap);

                        return response;
                    }
                }
            }

        }
        else
        {
            if ((cIOR1 == '0') && (cIOR2 == '7'))
            {
                errorCode = "0002";

                response.put("0000", errorCode);

                return response;
            }

            if (((cIOR1 == '0') && (cIOR2 == '2')) || ((cIOR1 == '0') && (cIOR2 == '6')))
            {
                errorCode = "0003";

                response.put("0000", errorCode);

                return response;
            }

            errorCode = "0001";
        }
        response.put("0000", errorCode);

        return response;
    }

    public final Map<String, String> getCardNumber()
    {
        ByteUtil.logDebug("BlueManager", "getCardNumber...");
        Map<String, String> response = new HashMap();

        String errorCode = "";

        String cardinfosStr = "06";

        String ctlStr = getTlvStrLong("01", cardinfosStr);

        String cardNo = "00000000ffffff000000";

        cardNo = getTlvStrLong("02", cardNo);

        ctlStr = ctlStr + cardNo;

        byte[] data = ByteUtil.hexToBytes(ctlStr);

        this.lastFrame = PacketUtil.buildFrame('A', 'F', '/', '\u00d1', '"', this.sequenceChar, data, '\003');

        byte[] respBytes = sendAndReceive(this.lastFrame, 0);
        ByteUtil.logDebug("BlueManager", "receiveRes::" + ByteUtil.bytesToHex(respBytes));

        if (respBytes == null)
        {
            errorCode = "0001";

            response.put("0000", errorCode);

            return response;
        }

        if ((respBytes.length == 2) && (respBytes[0] == '0') && (respBytes[1] == '7'))
        {
            errorCode = "0002";
            response.put("0000", errorCode);

            return response;
        }

        if (respBytes.length <= 5)
        {
            response.put("0000", "0001");
            return response;
        }

        byte cIOR1 = respBytes[4];
        byte cIOR2 = respBytes[5];

        if ((cIOR1 == '0') && (cIOR2 == '0'))
        {
            errorCode = "0000";
            response.put("0000", errorCode);

            byte[] tlvBytes = new byte[respBytes.length - 6];
            System.arraycopy(respBytes, 6, tlvBytes, 0, tlvBytes.length);

            ArrayList<TlvEntry> tlvs = ByteUtil.parseTlv(tlvBytes);

            Map tlvsMap = ByteUtil.tlvToMap(tlvs, 2);

            response.putAll(tlvsMap);

            return response;
        }

        if ((cIOR1 == '0') && (cIOR2 == '7'))
        {
            errorCode = "0002";
        }
        else if ((cIOR1 == '0') && (cIOR2 == '6'))
        {
            errorCode = "0003";
        }
        else if ((cIOR1 == '0') && (cIOR2 == '9'))
        {
            errorCode = "0005";
        }
        else
        {
            errorCode = "0001";
        }
        response.put("0000", errorCode);

        return response;
    }

    public final boolean cancelTrans()
    {
        ByteUtil.logDebug("BlueManager", "cancleTrans()");
        calcSequenceChar();

        String ctlStr = "00";

        byte[] data = ByteUtil.hexToBytes(ctlStr);
        this.lastFrame = PacketUtil.buildFrame('A', 'F', '/', '\u001d', '\b', this.sequenceChar, data, '\003');

        byte[] respBytes = sendAndReceive(this.lastFrame, 10);
        ByteUtil.logDebug("BlueManager", "receiveRes::" + ByteUtil.bytesToHex(respBytes));

        return isResponseOk(respBytes, '\035', '\b');
    }

    public final boolean cancelTransOnlySend()
    {
        calcSequenceChar();

        String ctlStr = "00";

        byte[] data = ByteUtil.hexToBytes(ctlStr);
        this.lastFrame = PacketUtil.buildFrame('A', 'F', '/', '\u001d', '\b', this.sequenceChar, data, '\003');

        byte[] sendBytes = this.lastFrame;
        if (sendBytes != null)
        {
            ByteUtil.logDebug("BlueManager", "sendOrder_onlySend::endBytes::" + ByteUtil.bytesToHex(sendBytes));
        }
        else
        {
            ByteUtil.logError("BlueManager", "sendBytes is null...");
        }
        int sendCount = this.transport.send(sendBytes, 30);
        ByteUtil.logDebug("BlueManager", "cancleTrans_onlySend::sendCount::" + sendCount);
        return sendCount > 0;
    }

    public final boolean isConnected()
    {
        return transport.isConnected();
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    public final void destroy() {
        ByteUtil.logDebug("BlueManager", "blueManager is onDestroy...");

        unregisterReceiver2();
        if (this.discovering)
        {
            stopDiscovery();
        }

        instance = null;
    }

    private BroadcastReceiver receiver = new BlueReceiver(this);

    public final List<AFDevice> getDevices()
    {
        return this.devices;
    }

}
