/*
 * Sends debug, info and error messages straight to android.util.Log, with no switch to turn them
 * off.
 */
package com.ixvaza.unionpay.component.util;

import android.util.Log;

/**
 * 日志，不受 LogUtils 开关控制
 */
public final class LogUtils2 {

    private LogUtils2() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
