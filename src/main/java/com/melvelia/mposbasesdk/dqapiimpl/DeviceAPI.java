/*
 * Builds command packets for an MPOS device and hands each one, wrapped in a RequestData, to
 * c.a().d, while replies come back through the shared DeviceAPICallBack, which passes them on to
 * the CallBackDeviceInterface listener. Most request methods pack one fixed or assembled payload
 * and return at once. Firmware update is a loop spread across calls. onDownloadFileStart sends a
 * header holding the file length. Each zero-state ResultUpdateAppFirmware reply then runs
 * onDownloadFileMeddle to send the next 256-byte chunk, and once the last chunk is acknowledged
 * onDownloadFileEnd sends the closing packet. The transfer state (startReadPoint, packageCount,
 * fileBean, isLoading) lives on the instance that getInit() returns.
 */
package com.melvelia.mposbasesdk.dqapiimpl;

import com.melvelia.mposbasesdk.dqapi.CallBackDeviceInterface;
import com.melvelia.mposbasesdk.dqapi.RequestDeviceInterface;
import com.melvelia.mposbasesdk.dqentity.ResultUpdateAppFirmware;
import com.melvelia.mposbasesdk.dqentity.UpdateProgress;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.PackageUtils;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.RequestData;
import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.FileBean;
import com.melvelia.mposbasesdk.utils.FileOperation;
import com.melvelia.mposbasesdk.utils.LogUtils;

import de.greenrobot.event.c;

import java.io.File;
import java.util.Locale;

public class DeviceAPI implements RequestDeviceInterface {
    /**
     * Every constructor call overwrites this, so getInit() returns the most recently built
     * instance, and DeviceAPICallBack drives the firmware transfer through that one.
     */
    private static DeviceAPI deviceAPI;
    private CallBackDeviceInterface callBackDeviceInterface;
    /**
     * Static and created only once, so all DeviceAPI instances share one handler object, and the
     * last listener given to setCallback replaces any earlier one.
     */
    private static DeviceAPICallBack deviceAPICallBack;
    /**
     * Number of 256-byte chunks in the current firmware file, set by onDownloadFileStart.
     */
    private int packageCount = 1;
    private int	result = 1;
    private int	maxLength = 0x0100;//定义文件工具包读取文件长度

    /**
     * Index of the packet last sent: 0 after the start header, 1..packageCount for data chunks,
     * and packageCount+1 when the end packet goes out.
     */
    private int startReadPoint = 0;
    /**
     * Set true when a transfer starts and false only by requestCancelOTA; onDownloadFileToPOS
     * sends nothing while it is false.
     */
    private boolean isLoading = false;


    private int fileLength = 0;
    private FileBean fileBean;
    private File file;

    private int downloadState = 1;

    private UpdateProgress progress;
    public DeviceAPI() {
        this.deviceAPI = this;
        if (deviceAPICallBack == null) {
            deviceAPICallBack = new DeviceAPICallBack();
        }
        // c.a().a is called only when c.a().b returns false for the handler; setCallback repeats
        // the same check.
        if (!c.a().b(deviceAPICallBack)) {
            c.a().a(deviceAPICallBack);
        }
    }
    public static DeviceAPI getInit() {
        return deviceAPI;
    }
    /**
     * Passes both the shared handler and the DeviceAPI class to c.a().c; setCallback(null) ends up
     * here.
     */
    public static void unRegister() {
        c.a().c(deviceAPICallBack);
        c.a().c(DeviceAPI.class);
    }
    private void writeData(byte[] cmd, byte[] idata) {
        c.a().d(new RequestData(cmd, idata));
    }
    private void writeData(byte[] cmd, byte[] idata, int iWaitTime) {
        c.a().d(new RequestData(cmd, idata, iWaitTime));
    }
    /**
     * Sends the four-byte end packet, then on a new thread waits 500 ms and reports status 0. That
     * report therefore arrives on the new thread, not on the caller's, and it needs a listener set
     * beforehand. startReadPoint is reset on both threads so that a later transfer starts again
     * from 0.
     */
    public void onDownloadFileEnd() {
        // 传输完成
        byte[] fileEnd = new byte[] { 0x00,0x00,0x07,(byte) 0xA5 };
        onDownloadFileToPOS(fileEnd);
        startReadPoint = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                callBackDeviceInterface.onOTAUpdateStatus(0);
                startReadPoint = 0;
            }
        }).start();
    }
    /**
     * Runs for each zero-state firmware reply: it advances startReadPoint, reports progress, and
     * then sends either the next chunk or, after the last chunk, the end packet.
     */
    public void onDownloadFileMeddle(ResultUpdateAppFirmware result) {

        startReadPoint++;
        // The end step counts as one extra step, so the divisor is packageCount+1. With 4 chunks,
        // the reply to the header moves startReadPoint to 1 and gives 1*100/5 = 20.0. The reply to
        // chunk 4 moves it to 5, gives 100.0 and leads to the end packet.
        float ff = (float)(startReadPoint*100)/(packageCount+1);
        LogUtils.debug("总包：[{}],现包：[{}],进度：[{}]",packageCount,startReadPoint,ff);
        progress = new UpdateProgress();
        progress.setState(result.getStateCommand());
        // Formatting with Locale.US makes the one-decimal string use a dot, so Float.parseFloat
        // can read it back.
        progress.setProgress(Float.parseFloat(String.format(Locale.US, "%.1f", ff)));
        callBackDeviceInterface.onReceiveOTAProgress(progress);
        if(startReadPoint>packageCount){
            onDownloadFileEnd();
        }
        else {
            int realLength = 0x0100;
            byte[] wArr = null;
            // Every chunk except the last is a full 256 bytes, and the last one takes the
            // remainder. A 1000-byte file gives 1000 - 3*256 = 232, while a length that is an
            // exact multiple of 256 makes the last chunk a full 256 too.
            if (startReadPoint < packageCount) {
                wArr = new byte[(realLength + 4)];
                realLength = 0x0100;
            } else if (startReadPoint == packageCount) {
                realLength = fileBean.getFileLength() - (startReadPoint - 1) * 0x0100;
                wArr = new byte[(realLength + 4)];
            }
            // Chunk header: the first two bytes of ByteUtils.intByteArray(startReadPoint) as the
            // chunk number, then 0x07 and 0x00; the data starts at offset 4.
            byte[] wLen = ByteUtils.intByteArray(startReadPoint);
            wArr[0] = wLen[0];
            wArr[1] = wLen[1];
            wArr[2] = 0x07;
            wArr[3] = 0x00;
            LogUtils.trace("当前数据长度：" + realLength);
            // Reads this chunk through FileOperation, giving it the chunk number, the chunk length
            // and maxLength; the loop below copies the returned bytes in after the header.
            byte[] sack = FileOperation.readFileByRandomAccess(fileBean, startReadPoint, realLength, maxLength);
            int j = 0;
            for (int i = 4; j < sack.length; i++, j++) {
                wArr[i] = sack[j];
            }
            onDownloadFileToPOS(wArr);
        }
    }
    /**
     * Checks the file, records its size, works out packageCount and sends the 8-byte start packet.
     * A failure reports a status and returns without sending: 3 for a missing or empty file, 4
     * when the exception message contains "Permission denied", and 2 for any other exception.
     */
    public void onDownloadFileStart(int arg_group, String filePath) {
        isLoading = true;
        try {
            file = new File(filePath);
            if (file.exists() == false) {

                callBackDeviceInterface.onOTAUpdateStatus(3);
                return;
            }
            fileLength = FileOperation.getFileSizes(file);
            if (fileLength == 0) {
                callBackDeviceInterface.onOTAUpdateStatus(3);
                return;

            }

        } catch (Exception e) {
            e.printStackTrace();
            if(e.getMessage() != null && e.getMessage().indexOf("Permission denied")>=0){
                callBackDeviceInterface.onOTAUpdateStatus(4);
                return;
            }
            else {
                callBackDeviceInterface.onOTAUpdateStatus(2);
                return;
            }
        }
        fileBean = new FileBean();
        try {
            fileBean.setFilePath(filePath);
            fileBean.setFileName(file.getName());
            fileBean.setFileLength(fileLength);
        } catch (Exception e) {
            e.printStackTrace();
            callBackDeviceInterface.onOTAUpdateStatus(2);
            return;
        }
        byte[] byteReadFile = new byte[8];
        byte[] bFileLength = ByteUtils.int2ByteArray(fileBean.getFileLength());

        // Ceiling of length/256. A 1000-byte file gives 1000/256 = 3, plus 1 for the 232-byte
        // remainder, so 4 chunks; a 512-byte file gives exactly 2.
        packageCount = fileBean.getFileLength() % 0x0100 == 0 ? fileBean
                .getFileLength() / 0x0100 : fileBean.getFileLength() / 0x0100
                + 1;// 文件长度除以最大长度=要写的次数
        // Start packet: 0x00, 0x00, 0x07, 0x5A, followed by the four bytes from
        // ByteUtils.int2ByteArray of the file length.
        byteReadFile[0] = 0x00;
        byteReadFile[1] = 0x00;
        byteReadFile[2] = 0x07;
        byteReadFile[3] = 0x5A;
        for (int i = 0,j=4; i < 4; i++,j++) {
            byteReadFile[j] = bFileLength[i];
        }
        // 0 marks the header as sent; the first zero-state reply moves startReadPoint to 1 and
        // sends chunk 1.
        startReadPoint = 0;
        onDownloadFileToPOS(byteReadFile);// 开始传输文件

    }
    /**
     * Common sender for every OTA packet. When isLoading is false, it sends nothing, resets
     * startReadPoint and reports status 5, so the chain of chunks stops here.
     */
    public void onDownloadFileToPOS(byte[] arr) {
            if (isLoading) {
                writeData(PackageUtils.CMD_MANAGE_DOWNLOADBIN, arr);
            } else {
                startReadPoint = 0;
                callBackDeviceInterface.onOTAUpdateStatus(5);
            }
    }
    /**
     * 获取设备主要信息
     */
    public void requestDeviceInfo() {
        writeData(PackageUtils.CMD_DEVICE_INFO, new byte[]{});
    }
    /**
     * 获取随机数
     */
    public void requestRandom() {
        writeData(PackageUtils.CMD_DEVICE_RANDOM, new byte[]{});
    }
    /**
     * 关闭设备
     */
    public void requestCloseDevice() {
        writeData(PackageUtils.CMD_MANAGE_CLOSEDEVICE, new byte[]{0x01});
    }
    /**
     * MPOS 启动到主界面
     */
    public void requestMposBackMain() {
        writeData(PackageUtils.CMD_MANAGE_MPOSHOME, new byte[]{});
    }

    /**
     * MPOS 重启(启动)设备
     */
    public void requestMposReset() {
        writeData(PackageUtils.CMD_MANAGE_MPOSRESET, new byte[]{});
    }
    /**
     * 设置psam 卡
     *
     * @param arg_slot     卡槽号
     * @param arg_psamdata psam 卡数据
     */
    public void requestSetPsam(String arg_slot, String arg_psamdata) {
        // Payload: slot length byte, slot ASCII bytes, PSAM length byte, PSAM ASCII bytes. For
        // example, slot "1" and data "ABCD" give 1+1+1+4 = 7 bytes.
        int slotlength = arg_slot.length();
        int psamlength = arg_psamdata.length();
        byte[] data = PackageUtils.CMD_MANAGE_SETPSAM;
        byte slotlengthbyte = ByteUtils.intByte(slotlength);
        byte[] slotname = ByteUtils.string2ASCIIByteArray(arg_slot);
        byte psamlengthbyte = ByteUtils.intByte(psamlength);
        byte[] psamdatabyte = ByteUtils.string2ASCIIByteArray(arg_psamdata);
        byte[] setpsamdata = new byte[1 + 1 + slotname.length + psamdatabyte.length];
        int i = 0;
        setpsamdata[i] = slotlengthbyte;
        i++;
        for (int j = 0; j < slotname.length; j++, i++) {
            setpsamdata[i] = slotname[j];
        }
        setpsamdata[i] = psamlengthbyte;
        i++;
        for (int j = 0; j < psamdatabyte.length; j++, i++) {
            setpsamdata[i] = psamdatabyte[j];
        }
        writeData(data, setpsamdata);
    }

    /**
     * 设置 SN 号
     *
     * @param arg_sn SN 号
     */
    public void requestSetSn(String arg_sn) {
        // getBytes() without a charset encodes with the platform default charset.
        writeData(PackageUtils.CMD_MANAGE_SETSN, arg_sn.getBytes());
    }

    /**
     * 获取 SN 号
     */
    public void requestGetDeviceSn() {
        writeData(PackageUtils.CMD_MANAGE_GETSN, new byte[]{});
    }

    /**
     * 获取电池电量及电池使用状态
     */
    public void onRequestBatteryState() {
        writeData(PackageUtils.CMD_GET_BAT, new byte[]{});
    }

    /**
     * 设置二维码
     *
     * @param zip         首字节参数
     * @param encry       第二字节参数
     * @param fullscreen  BCD 参数
     * @param autoscale   BCD 参数
     * @param posX        二维码显示的X坐标
     * @param posY        二维码显示的Y坐标
     * @param size        二维码大小
     * @param qrContenHex 二维码数据, 为16进制字符串
     */
    public void requestDevQRCode(int zip, int encry, int fullscreen, int autoscale,
                                 int posX, int posY, int size, String qrContenHex) {
        byte[] qrcontenbyte = ByteUtils.hexString2ByteArray(qrContenHex);
        byte[] data = PackageUtils.CMD_MANAGE_QRCODE;
        // Payload: zip and encry as one byte each (their low eight bits), then fullscreen,
        // autoscale, posX, posY and size as two bytes each, then the QR bytes, for a 2 + 5*2 =
        // 12-byte header.
        byte[] paramcontendata = new byte[12 + qrcontenbyte.length];
        int i = 0;
        paramcontendata[i] = (byte) (zip & 0xFF);
        i++;
        paramcontendata[i] = (byte) (encry & 0xFF);
        i++;
        // Each two-byte field turns the int into a hex string (200 becomes "c8") and passes it to
        // ByteUtils.hexString2BCDByteArray. Only the first two bytes of the result are read, so
        // that helper must return at least two.
        byte[] zipbyte = ByteUtils.hexString2BCDByteArray(Integer.toHexString(fullscreen));
        paramcontendata[i] = zipbyte[0];
        i++;
        paramcontendata[i] = zipbyte[1];
        i++;
        byte[] encrybyte = ByteUtils.hexString2BCDByteArray(Integer.toHexString(autoscale));
        paramcontendata[i] = encrybyte[0];
        i++;
        paramcontendata[i] = encrybyte[1];
        i++;
        byte[] xbyte = ByteUtils.hexString2BCDByteArray(Integer.toHexString(posX));
        paramcontendata[i] = xbyte[0];
        i++;
        paramcontendata[i] = xbyte[1];
        i++;
        byte[] ybyte = ByteUtils.hexString2BCDByteArray(Integer.toHexString(posY));
        paramcontendata[i] = ybyte[0];
        i++;
        paramcontendata[i] = ybyte[1];
        i++;
        byte[] sizebyte = ByteUtils.hexString2BCDByteArray(Integer.toHexString(size));
        paramcontendata[i] = sizebyte[0];
        i++;
        paramcontendata[i] = sizebyte[1];
        i++;
        for (int j = 0; j < qrcontenbyte.length; j++, i++) {
            paramcontendata[i] = qrcontenbyte[j];
        }
        // The only request in this class that passes a third RequestData argument, 10000 as
        // iWaitTime.
        writeData(data, paramcontendata,10000);
    }

    /**
     * 设置蓝牙名称
     *
     * @param arg_bleName 蓝牙名称
     */
    public void requestSetBleName(String arg_bleName) {
        writeData(PackageUtils.CMD_MANAGE_SETBLENAME, arg_bleName.getBytes());
    }

    /**
     * 设置蓝牙 MAC 地址
     *
     * @param arg_bleMacAddress MAC 地址
     */
    public void requestSetBleMac(String arg_bleMacAddress) {
        writeData(PackageUtils.CMD_MANAGE_SETBLEMAC, arg_bleMacAddress.getBytes());
    }

    /**
     * 获取产品的MAC地址和蓝牙名字
     */
    public void requestBTMacAddressAndName() {
        writeData(PackageUtils.CMD_MANAGE_GETMACADDRNAME, new byte[]{});
    }/**
     * 取消升级
     */
    public void requestCancelOTA(){
        // This only clears the flag. The cancel takes effect when onDownloadFileToPOS next tries
        // to send, which then reports status 5.
        isLoading = false;
    }

    /**
     * 开始升级
     */
    public void requestStartOTA(String filePath){
        // 208 is passed as arg_group.
        onDownloadFileStart(208, filePath);
    }
    /**
     * The OTA methods call the listener without a null check, so this must first run with a
     * non-null listener. A null argument calls the static unRegister, which affects all DeviceAPI
     * use. Otherwise the listener is stored both here and in the shared handler, and c.a().a is
     * called when c.a().b returns false for it.
     */
    public void setCallback(CallBackDeviceInterface callBackDeviceInterface) {
        if (callBackDeviceInterface == null) {
            DeviceAPI.unRegister();
        } else {
            this.callBackDeviceInterface = callBackDeviceInterface;
            deviceAPICallBack.setCallback(callBackDeviceInterface);
            if (!c.a().b(deviceAPICallBack)) {
                c.a().a(deviceAPICallBack);
            }
        }
    }

}
