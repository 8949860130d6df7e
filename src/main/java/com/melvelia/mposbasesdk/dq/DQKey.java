/*
 * Groups string keys and integer result codes as public constants with no behaviour of their own.
 * The MAP_KEY_ strings name card and device fields in a map, and the ERROR_ values are plain ints
 * to compare against a reported result.
 */
package com.melvelia.mposbasesdk.dq;

public class DQKey {

    public static final String MAP_KEY_CARDNUMBER = "CARDNUMBER";
    public static final String MAP_KEY_TRACK1 = "TRACK1";
    public static final String MAP_KEY_TRACK2 = "TRACK2";
    public static final String MAP_KEY_TRACK3 = "TRACK3";
    public static final String MAP_KEY_KSN = "KSN";
    public static final String MAP_KEY_NEEDPIN = "NEEDPIN";
    public static final String MAP_KEY_CARDTYPE = "CARDTYPE";
    public static final String MAP_KEY_TRACK1LENGTH = "TRACK1LENGTH";
    public static final String MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH";
    /**
     * The _REAL keys are separate from the plain length keys, and their values drop the
     * underscore, giving TRACK2LENGTHREAL and TRACK3LENGTHREAL, so a length and a real length can
     * sit in one map.
     */
    public static final String MAP_KEY_TRACK2LENGTH_REAL = "TRACK2LENGTHREAL";
    public static final String MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH";
    public static final String MAP_KEY_TRACK3LENGTH_REAL = "TRACK3LENGTHREAL";
    public static final String MAP_KEY_CRDSQN = "CRDSQN";
    public static final String MAP_KEY_HANRDWAREVERSION = "HANRDWAREVERSION";
    public static final String MAP_KEY_FWVERSION = "FWVERSION";
    public static final String MAP_KEY_BOOTVERSION = "BOOTVERSION";

    public static final String MAP_KEY_ICDATA = "ICDATA";
    public static final String MAP_KEY_EXPIRED = "EXPIRED";
    public static final String MAP_KEY_RANDOM = "RANDOM";
    public static final String MAP_KEY_TERMINALSN = "TERMINALSN";
    public static final String MAP_KEY_APPVERSION = "APPVERSION";

    public static final String MAP_KEY_ICDATAMINGLENGTH = "ICDATAMINGLENGTH";
    public static final String MAP_KEY_ICCARDFLAG = "ICCARDFLAG";

    /**
     * The codes fall in two blocks: 0x07d0 to 0x07da is 2000 to 2010 in decimal, and 0x03E9 to
     * 0x03F6 is 1001 to 1014, with ERROR_OK at 0.
     */
    public static final int ERROR_OK = 0x0000;// 正常
    public static final int ERROR_TRANS_REFUSE = 0x07d0;// 交易被拒绝
    public static final int ERROR_TRANS_SERVICE_NOTALLOW = 0x07d1;// 交易不支持此操作类型
    public static final int ERROR_TRANS_EXCEPTION = 0x07d2;// 交易异常
    public static final int ERROR_BLT_SERVICE_NOT_USE = 0X07d3;// 没有打开蓝牙服务
    public static final int ERROR_PASSWORD_NONE = 0X07d4;// 蓝牙秘钥不可用
    public static final int ERROR_ENCRYPTION21_NOAPPVERSION = 0X07d5;// 蓝牙配置文件，没有版本号
    public static final int ERROR_ENCRYPTION21_NORANDOM = 0X07d6;// 蓝牙配置文件，没有随机数
    public static final int ERROR_OTA_FAILED = 0X07d7;// OTA升级失败
    public static final int ERROR_OTA_NOFIFE = 0X07d8;// OTA升级文件
    public static final int ERROR_OTA_NOPERMISSION = 0X07d9;// OTA没有连接权限
    public static final int ERROR_ENCRYPTION21_FILE = 0X07da;// 蓝牙配置文件解析失败
    public static final int ERROR_FAILED = 0x03E9;// 失败
    public static final int ERROR_READ_CARDNUMBER = 0x03EA;// 读取卡号失败
    public static final int ERROR_READ_TRACK1 = 0x03EB;// 读取1磁道失败
    public static final int ERROR_READ_TRACK2 = 0x03EC;// 读取2磁道失败
    public static final int ERROR_READ_TRACK3 = 0x03ED;// 读取3磁道失败
    public static final int ERROR_SWIPER_IC = 0x03EE;// 刷磁卡
    public static final int ERROR_TRANSMITING = 0x03EF;// 正在传输
    public static final int ERROR_OPERATE_CARD_WRONG = 0x03F0;// 操作不匹配
    public static final int ERROR_BATTERY = 0x03F3;// 电量低或失败
    public static final int ERROR_BATTERY_LOW = 0x03F4;// 电量低
    /**
     * 0x03F6 is 1014, one above ERROR_PARAMS at 1013, so declaration order is not value order
     * here; 0x03F1 and 0x03F2 are not assigned in this class.
     */
    public static final int ERROR_COMMAND_OTHER = 0x03F6;
    public static final int ERROR_PARAMS = 0x03F5;// 参数错误

}
