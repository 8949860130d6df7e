/*
 * Android logging helpers that tag each message "mpos-" plus the calling class, method and line.
 * They skip everything, the stack walk included, when DEBUG is false; DEBUG starts as Config.DEBUG
 * but is public and can change at run time.
 */
package com.zaldalia.ldlib.util;

import pos.sdk.core.config.Config;

import android.util.Log;

import java.util.Locale;

public class LogUtils {
    public static boolean DEBUG = Config.DEBUG;

    public static StackTraceElement caller() {
        // Fixed depth counted through exactly one log method; calling caller() from any other
        // depth reports a different frame.
        return Thread.currentThread().getStackTrace()[4];
    }

    public static String getTag(StackTraceElement caller) {
        String tag = caller.getClassName();
        // "com.a.Foo" becomes "Foo"; with no dot, lastIndexOf gives -1, so the whole name is kept.
        int pspot = tag.lastIndexOf(".") + 1;
        tag = tag.substring(pspot);

        return prefix(String.format(Locale.ENGLISH, "【%s.%s(Line:%d)】", tag, caller.getMethodName(), caller.getLineNumber()));
    }

    public static void logInfo(String msg) {
        if (!DEBUG) return;
        Log.i(getTag(caller()), msg);
    }

    public static void logDebug(String msg) {
        if (!DEBUG) return;
        Log.d(getTag(caller()), msg);
    }

    public static void logError(String msg) {
        if (!DEBUG) return;
        Log.e(getTag(caller()), msg);
    }

    public static String prefix(String tag) {
        return "mpos-" + tag;
    }
}
