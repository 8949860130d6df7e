/*
 * Converts BlueManager scan and connection state codes into controller state and handler messages,
 * so the app's callbacks reach it on the handler's thread rather than on the thread reporting the
 * event.
 */
package com.zenrebex.pos.library.inter;

import com.zenrebex.pos.library.util.ByteUtil;

class SwipeStateListener implements DeviceStateListener {
    final SwipeController controller;

    SwipeStateListener(SwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onScanState(int stateCode, AFDevice device) {
        ByteUtil.logInfo("CAFSwipeController", "state::" + stateCode);
        // 1: 扫描到设备, 0: 扫描结束
        if (stateCode == 1) {
            controller.refreshDevices();
            if (controller.handler != null) {
                controller.handler.sendEmptyMessage(1063);
            }
        } else {
            if (stateCode == 0) {
                if (controller.handler != null) {
                    controller.handler.sendEmptyMessage(1064);
                }
            }
        }
    }

    @Override
    public void onConnectionState(int stateCode, AFDevice deviceInfo) {
        ByteUtil.logInfo("CAFSwipeController", "state::" + stateCode);
        // connected changes here at once, on the reporting thread, while the app's callback
        // follows later through the handler; any code other than 1 or 0 counts as a disconnect.
        switch (stateCode) {
            case 1: // 已连接
                controller.connected = true;
                if (controller.handler != null) {
                    controller.handler.sendEmptyMessage(1001);
                }
                break;
            case 0: // 连接失败
                controller.connected = false;
                if (controller.handler != null) {
                    controller.handler.sendEmptyMessage(1002);
                }
                break;
            default: // 已断开
                controller.connected = false;
                if (controller.handler != null) {
                    controller.handler.sendEmptyMessage(1004);
                }
                break;
        }
    }
}
