package com.ixvaza.unionpay.kernel.callback.newland;

import android.content.Context;

import com.newland.mtype.conn.DeviceConnParams;

/**
 * Operations on a card terminal; results come back through NewlandCallback rather than return
 * values.
 */
public interface DeviceOperator {
    /**
     * 初始化终端
     * @param context
     */
    void init(Context context, DeviceConnParams params);

    /**
     * 连接终端
     * @throws Exception
     */
    void connect() throws Exception;

    /**
     * 获取终端初始化状态
     * @return
     */
    boolean isDeviceReady();

    /**
     * 断开连接
     */
    void disconnect();

    /**
     * 终端信息查询
     */
    void queryDeviceInfo();

    /**
     * 更新密钥
     * @param trackData
     */
    void loadWorkingKeys(String trackData);

    /**
     * 读卡操作
     * @throws Exception
     */
    void startCardRead(String amt, int timeout) throws Exception;

    /**
     * 密码输入
     */
    void startPinInput(String pinText, String cardNumber);

    /**
     * 计算MAC2
     */
    void calcMac2(byte[] data);
    /**
     * DeInit
     */
    void destroy();
}
