/*
 * Wraps BlueCom for callers. connectDevice builds a fresh BlueCom for the given address and
 * connects it, and sendData splits a command into 100-byte writes before waiting for the device's
 * reply frame. disconnectDevice stops any pending receive before closing. The connected field only
 * caches the result of the most recent check.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zaldalia.ldlib.model.DcBlueDevice;
import com.zaldalia.ldlib.util.DataUtils;
import com.zaldalia.ldlib.util.LogUtils2;

/**
 * 蓝牙相关处理管理器
 */
@SuppressLint("NewApi")
public class BlueDeviceManager extends Thread{

    public static BlueDeviceManager instance = null;
    /**
     * Starts as the shared BlueCom singleton, but connectDevice replaces it with a new instance
     * for each connection.
     */
    public BlueCom blueCom = BlueCom.getInstance();
    public boolean connected = false;

    public static BlueDeviceManager getInstance() {
        if (instance == null) {
            synchronized (BlueDeviceManager.class) {
                if (instance == null) {
                    instance = new BlueDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 连接蓝牙设备
     *
     * @param macAddress
     *            要连接的蓝牙mac地址
     */
    public void connectDevice(String macAddress,Context context, long timeout) {
        connected = blueCom.isConnected();
        if (connected) {
            LogUtils2.logDebug("connectDevice is connection begfore");
            blueCom.close2();
            LogUtils2.logDebug("connectDevice is connection after");
        }
        LogUtils2.logDebug("connectDevice::new BlueCom");
        // A new BlueCom per call, so the socket, buffer and receive thread start fresh; timeout
        // reaches the connect watchdog as milliseconds.
        blueCom = new BlueCom(macAddress, context);
        connected = blueCom.connect(timeout);
    }

    /**
     * 发送命令到终端
     *
     * @param orderStr
     *            要发送的命令
     * @return 返回设备应答的数据
     */
    public byte[] sendData(byte[] orderStr,int s) {
        connected = blueCom.isConnected();
        if (connected) {
            if (orderStr == null) {
                return null;
            }
            LogUtils2.logDebug("connectDevice orderStr::"
                    + DataUtils.bytesToHexCompact(orderStr));

            int c = 0;
            int endL = 100;

            int orderSize = orderStr.length;

            int offset = 0;

            // Example: 250 bytes go out as 100, 100 and 50. Each chunk resets the receive buffer
            // and sendTime, so the reply timeout s, in seconds, counts from the last chunk.
            while (orderSize > offset) {
                endL = orderSize - offset;
                if (endL >= 100) {
                    endL = 100;
                }

                byte[] orderStrPacket = new byte[endL];

                LogUtils2.logDebug("connectDevice offset::" + offset + " endL::"
                        + endL + " orderStrPacket1::" + orderStrPacket.length);
                System.arraycopy(orderStr, offset, orderStrPacket, 0, endL);

                LogUtils2.logDebug(DataUtils.bytesToHexCompact(orderStrPacket));
                c = blueCom.sendData(orderStrPacket, s);

                // Stops at the first failed write, leaving c at -2 or -3.
                if (c <= 0) {

                    break;
                }
                offset += 100;
                LogUtils2.logDebug("normal c::" + c);
            }
            // Called even after a failed write, but its result is returned only when the last
            // write succeeded.
            byte[] result = blueCom.receiveData();
            if (c > 0 && result != null) {

                LogUtils2.logDebug("connectDevice jieshou::"
                        + DataUtils.bytesToHexCompact(result));
                return result;

            }
        }
        LogUtils2.logDebug("blueCom disConnected");
        return null;
    }

    public boolean isConnected() {
        return blueCom.isConnected();
    }

    /**
     * 断开连接蓝牙设备
     */
    public boolean disconnectDevice() {
        LogUtils2.logDebug("disconnectDevice before");
        // Stopping first releases any caller blocked in receiveData.
        blueCom.stopReceive();
        blueCom.close2();
        LogUtils2.logDebug("disconnectDevice after");
        // Returns false in every case.
        return false;
    }

    /**
     * 蓝牙参数信息
     *
     * @return DcBlueDevice 蓝牙设备参数信息
     */
    public DcBlueDevice getBlueDevice() {
        if (blueCom.isConnected()){
            // The label and the fourth constructor argument are both null.
            return new DcBlueDevice(blueCom.getDeviceName(),
                    blueCom.getDeviceAddress(), blueCom.getDeviceLabel(), null);
        }else {
            return null;
        }
    }


}
