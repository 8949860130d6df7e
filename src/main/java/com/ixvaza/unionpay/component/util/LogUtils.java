/*
 * Debug and error logging behind one shared Config switch. logEnabled starts false, so messages
 * are dropped until setLogEnabled(true) is called.
 */
package com.ixvaza.unionpay.component.util;

import android.util.Log;

/**
 * 日志，由 Config 开关控制（Appli 按 SettingPreference.getOpenLogPrint 设置）
 */
public final class LogUtils {

    private static final Config CONFIG = new Config();

    private LogUtils() {
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public static void d(String tag, String msg) {
        if (CONFIG.logEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (CONFIG.logEnabled) {
            Log.e(tag, msg);
        }
    }

    public static final class Config {

        /**
         * Volatile, so a value set on one thread is seen by logging calls on any other thread.
         */
        private volatile boolean logEnabled;

        public void setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
        }
    }
}
