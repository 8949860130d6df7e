// Stand-in for the liveness SDK's logger (com.livedetect.utils.LogUtil).
package com.livedetect.utils;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
