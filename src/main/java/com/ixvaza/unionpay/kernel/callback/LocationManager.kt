/*
 * Singleton wrapper around the AMap location client that saves the latest successful fix into
 * SettingPreference. The constructor registers the instance as the listener and starts in
 * high-accuracy mode with a 2-second interval, but updates begin only after startLocation is
 * called. Each callback adapts the polling rate: a successful fix widens the interval to 60
 * seconds, and an error drops it back to 2 seconds. The shared option object is handed to the
 * client again only when the interval actually changes.
 */
package com.ixvaza.unionpay.kernel.callback

import android.content.Context

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.ixvaza.unionpay.component.util.LogUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference

/**
 * 定位工具类
 */
class LocationManager private constructor(context: Context) : AMapLocationListener {

    private val locationClient: AMapLocationClient = AMapLocationClient(context)
    /**
     * The same option instance is modified in onLocationChanged and passed back to the client each
     * time its interval changes.
     */
    private val locationOption: AMapLocationClientOption = AMapLocationClientOption()

    /**
     * Listener and options are set here, before startLocation can be called, so the first request
     * already uses the 2-second interval.
     */
    init {
        // 初始化定位
        locationClient.setLocationListener(this)
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 设置定位间隔(默认定位间隔)
        locationOption.interval = 2000
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption)
    }

    fun startLocation() {
        // 启动定位
        locationClient.startLocation()
    }

    /**
     * A null location is ignored entirely. An errorCode of 0 is the only case that writes to
     * SettingPreference; every other code is logged and leaves the stored values as they were.
     */
    override fun onLocationChanged(locationBean: AMapLocation?) {
        if (locationBean != null) {
            if (locationBean.errorCode == 0) {
                SettingPreference.setProvince(locationBean.province)
                SettingPreference.setCity(locationBean.city)
                SettingPreference.setDistrict(locationBean.district)
                SettingPreference.setAddress(locationBean.address)
                // Coordinates are stored as their Double text, e.g. 31.2304 becomes "31.2304".
                SettingPreference.setLatitude(locationBean.latitude.toString())
                SettingPreference.setLongitude(locationBean.longitude.toString())

                // The logged values are read back from SettingPreference, so they show what was
                // actually stored.
                LogUtils.d("Param", "Param.province:  " + SettingPreference.getProvince())
                LogUtils.d("Param", "Param.city:  " + SettingPreference.getCity())
                LogUtils.d("Param", "Param.district:  " + SettingPreference.getDistrict())
                LogUtils.d("Param", "Param.address:  " + SettingPreference.getAddress())
                LogUtils.d("Param", "Param.locationType:  " + locationBean.locationType)

                // Comparing first avoids re-applying identical options on every fix. Only the
                // first success after start, or after an error, switches 2000 ms to 60000 ms.
                if (locationOption.interval != 60 * 1000L) {
                    locationOption.interval = 60 * 1000L
                    locationClient.setLocationOption(locationOption)
                }
            } else {
                LogUtils.e(
                        "AmapError",
                        "location Error, ErrCode:"
                                + locationBean.errorCode + ", errInfo:"
                                + locationBean.errorInfo
                )

                // Failures return to 2000 ms polling so that a fix is retried quickly. Repeated
                // errors leave the option untouched once it is already at 2000 ms.
                if (locationOption.interval != 2 * 1000L) {
                    locationOption.interval = 2 * 1000L
                    locationClient.setLocationOption(locationOption)
                }
            }
        }
    }

    companion object {

        /**
         * Volatile makes the instance written inside the lock visible to threads that take the
         * unsynchronised first check.
         */
        @Volatile
        private var instance: LocationManager? = null

        /**
         * Double-checked locking creates one instance per process. Only the context from the first
         * call is used; the argument passed on any later call is ignored.
         */
        fun getInstance(context: Context): LocationManager {
            // 单例模式双重校验锁定
            if (instance == null) {
                synchronized(LocationManager::class) {
                    if (instance == null) {
                        instance = LocationManager(context)
                    }
                }
            }
            return instance!!
        }
    }
}
