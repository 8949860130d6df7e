/*
 * Maps numeric result codes to Chinese description strings through a single switch; any code
 * without a case returns an empty string, never null.
 */
package com.zaldalia.ldlib.inter.error;

/**
 * 错误详情
 */
public class ErrorMessages {
    /**
     * 获取错误返回码对应的文字描述
     */
    public static String getMessage(int errorCode) {
        // Callers get this empty default for unlisted codes such as 0, 1012 or 2007, so they
        // should test for empty text rather than null.
        String msg = "";
        switch (errorCode) {
            // 1000 is the only success code; 1001–1011 cover reader and card errors, e.g. track
            // read failures (1003–1005), insert IC card (1006) and timeout (1011).
            case 1000: {
                msg = "成功";
                break;
            }
            case 1001: {
                msg = "一般错误";
                break;
            }
            case 1002: {
                msg = "读卡号错误";
                break;
            }
            case 1003: {
                msg = "读磁道1错误";
                break;
            }
            case 1004: {
                msg = "读磁道2错误";
                break;
            }
            case 1005: {
                msg = "读磁道3错误";
                break;
            }
            case 1006: {
                msg = "请刷IC卡";
                break;
            }
            case 1007: {
                msg = "设备正在通信中";
                break;
            }
            case 1008: {
                msg = "卡操作错误";
                break;
            }
            case 1009: {
                msg = "参数错误";
                break;
            }
            case 1010: {
                msg = "需要刷卡";
                break;
            }
            case 1011: {
                msg = "操作超时";
                break;
            }
            // 2000–2010 cover refusal and environment problems: Bluetooth off (2003), BLE
            // unsupported so classic Bluetooth is forced (2004), unexpected disconnect (2006), low
            // battery (2009) and location off (2010); 2007 and 2008 have no case.
            case 2000: {
                msg = "交易拒绝";
                break;
            }
            case 2001: {
                msg = "服务不允许";
                break;
            }
            case 2002: {
                msg = "交易异常";
                break;
            }
            case 2003: {
                msg = "蓝牙没有打开";
                break;
            }
            case 2004: {
                msg = "不支持蓝牙ble,强制设置为传统蓝牙";
                break;
            }
            case 2005: {
                msg = "原流程取消指令";
                break;
            }
            case 2006: {
                msg = "蓝牙异常断开";
                break;
            }
            case 2009: {
                msg = "电量过低，交易失败";
                break;
            }
            case 2010: {
                msg = "定位没有开启";
                break;
            }
            default: {
                break;
            }
        }
        return msg;
    }
}
