/*
 * Dispatches the codes posted by worker tasks and SwipeStateListener on the Looper of the thread
 * that created it, so every callback it makes runs there. Most result codes clear busy and pass
 * the shared resultMap to the controller's matching method. Card-type codes 1069, 1025 and 1021
 * set busy again and start a reading task, and connection and scan codes go straight to the
 * callback. A magnetic card, for instance, runs 1014, dealOpenDevice, 1021, ReadCardTask, 1022,
 * getTrackInfo and then onTrackData.
 */
package com.zenrebex.pos.library.inter;

import android.os.Handler;
import android.os.Message;

import com.zenrebex.pos.library.util.ByteUtil;

class SwipeHandler extends Handler {
    final SwipeController controller;

    SwipeHandler(SwipeController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        // Each case reads controller fields directly, so a posting task must write resultMap
        // before sending its code.
        switch (msg.what) {
            case 1014: // 检卡结果
                controller.busy = false;
                controller.dealOpenDevice(controller.resultMap);
                break;
            case 1070: {
                controller.busy = false;
                controller.callback.onError(3001);
            }
            break;
            case 1072: {
                controller.busy = false;
                controller.callback.onError(1001);
            }
            break;
            case 1071: {
                controller.busy = false;
                controller.callback.onStatusCode(9001);
            }
            break;
            case 1003: {
                controller.busy = false;
                controller.callback.onNotReady();
            }
            break;
            case 1001: { // 已连接
                controller.busy = false;
                controller.callback.onConnected();
            }
            break;
            case 1002: { // 连接失败
                controller.busy = false;
                controller.callback.onConnectFailed();
            }
            break;
            case 1004: { // 已断开
                controller.busy = false;
                ByteUtil.logInfo("CAFSwipeController", "AFConstant.STATE_DISCONNECTED");
                controller.callback.onDisconnected();
            }
            break;
            case 1063: {
                ByteUtil.logInfo("CAFSwipeController", "AFConstant.STATE_SCAN_SUCCESS");
                controller.callback.onDevicesFound(controller.devices);
            }
            break;
            case 1064: {
                ByteUtil.logInfo("CAFSwipeController", "AFConstant.STATE_SCAN_OVER");
                controller.callback.onScanOver();
            }
            break;
            // Disconnect and retry run on fresh threads and leave busy unchanged.
            case 1065: {
                new Thread(new DisconnectTask(this)).start();
            }
            break;
            case 1066: {
                new Thread(new RetryConnectTask(this)).start();
            }
            break;
            // busy is set again because dealOpenDevice posts these codes only while it is clear.
            // It stays set until the task's result message, 1026 for StandardTransTask and 1022
            // for ReadCardTask.
            case 1069: // 非接卡交易
                controller.busy = true;
                Thread standardTransTask = new Thread(new StandardTransTask(this));
                standardTransTask.start();
                break;
            case 1025: // IC卡交易
                controller.busy = true;
                Thread icTransTask = new Thread(new IcCardTask(this));
                icTransTask.start();
                break;
            case 1021: // 磁条卡读卡
                controller.busy = true;
                Thread cardReadingTask = new Thread(new ReadCardTask(this));
                cardReadingTask.start();
                break;
            // A null map means getTrackInfo already reported the error, so onTrackData is skipped,
            // though tlvMap still becomes null.
            case 1022: {
                controller.busy = false;
                controller.tlvMap = controller.getTrackInfo(controller.resultMap);
                if (controller.tlvMap != null) {
                    controller.callback.onTrackData(controller.tlvMap);
                }
            }
            break;
            // ICCARDFLAG "01" marks the map as coming from dealPBOCTransTLV rather than
            // getTrackInfo.
            case 1026: {
                controller.busy = false;
                controller.tlvMap = controller.dealPBOCTransTLV(controller.resultMap);
                if (controller.tlvMap != null) {
                    controller.tlvMap.put("ICCARDFLAG", "01");
                    controller.callback.onTrackData(controller.tlvMap);
                }
            }
            break;
            case 1068: {
                controller.busy = false;
                controller.dealMoneyBlock(controller.resultMap);
            }
            break;
            case 1032: {
                controller.busy = false;
                controller.dealPinBlock(controller.resultMap);
            }
            break;
            case 1028: {
                controller.busy = false;
                controller.dealPBOCTransTwoTLV(controller.resultMap);
            }
            break;
            // Accepted and ignored.
            case 1067:
                break;
            case 1074:
                controller.dealResponseData(controller.resultMap);
                break;
            case 1073:
                controller.busy = false;
                controller.dealSignatureLength(controller.resultMap);
                break;
            default:
                break;
        }
    }
}
