/*
 * Application entry point that installs multidex before anything else runs and then, only in the
 * app's main process, sets up shared services. It publishes itself through AppContext, configures
 * networking from the stored environment, records the channel and the log switch, prepares the QR
 * scanner, and starts location updates. It then initialises push and crash reporting. The
 * companion offers a process check plus version lookups that read package info through the context
 * kept by AppContext.
 */
package com.ixvaza.unionpay.kernel

import android.app.ActivityManager
import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import cn.jpush.android.api.JPushInterface

import com.tencent.bugly.crashreport.CrashReport
import com.uuzuche.lib_zxing.activity.ZXingLibrary
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.NetConfig
import com.ixvaza.unionpay.component.util.DeviceUtils
import com.ixvaza.unionpay.component.util.LogUtils
import com.ixvaza.unionpay.component.util.NetworkUtils
import com.ixvaza.unionpay.kernel.callback.LocationManager
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference

class Appli : MultiDexApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Loads the secondary dex files inside attachBaseContext, before onCreate runs, so classes
        // outside the primary dex are available to the setup below.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        val appContext = this
        // Each process of the app creates its own Application instance. This guard runs the setup
        // only in the process named after the package, so services are not started a second time
        // in secondary processes.
        if (isMainProcess(appContext)) {
            AppContext.set(appContext)

            // The environment stored in preferences decides the network configuration on every
            // start.
            NetConfig.init(SettingPreference.getCurrentEnv())
            SettingPreference.setChannel(NetworkUtils.getChannel(appContext))
            LogUtils.getConfig().setLogEnabled(SettingPreference.getOpenLogPrint())
            ZXingLibrary.initDisplayOpinion(appContext)

            // 初始化定位管理类
            LocationManager.getInstance(appContext).startLocation()

            // Push debug output stays off, and init then registers the app with the push service.
            JPushInterface.setDebugMode(false)
            JPushInterface.init(appContext)

            // 初始化Bugly
            CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
            // 存入用户数据
            CrashReport.putUserData(applicationContext, "imei", DeviceUtils.getImei(appContext))
        }
    }

    companion object {

        /**
         * Matches both the current pid and the package name against the running processes. It
         * returns false when no entry matches, for example in a process declared with a suffix
         * such as ":remote", whose name differs from the package name.
         */
        fun isMainProcess(context: Context): Boolean {
            val pid = android.os.Process.myPid()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            for (appProcess in activityManager.runningAppProcesses) {
                if (appProcess.pid == pid && appProcess.processName == context.packageName) {
                    return true
                }
            }
            return false
        }

        /**
         * Any exception while looking up the package info yields 0.
         */
        fun getVersionCode(): Int {
            return try {
                AppContext.getContext().packageManager.getPackageInfo(AppContext.getContext().packageName, 0).versionCode
            } catch (e: Exception) {
                0
            }
        }

        /**
         * Falls back to "1.0.0" on any exception, including the NullPointerException from !! when
         * versionName is null.
         */
        fun getVersionName(): String {
            return try {
                AppContext.getContext().packageManager.getPackageInfo(AppContext.getContext().packageName, 0).versionName!!
            } catch (e: Exception) {
                "1.0.0"
            }
        }
    }

}
