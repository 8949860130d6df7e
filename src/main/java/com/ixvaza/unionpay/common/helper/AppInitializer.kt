package com.ixvaza.unionpay.common.helper

import android.app.Activity
import com.ixvaza.unionpay.main.callback.DevicesCallback

// TEMPORARY copy for W4 (owner W57): the bound-device query answers "none".
object AppInitializer {
    object DeviceDetectNavigator {
        fun queryDevices(activity: Activity, callback: DevicesCallback) {
            callback.onEmpty()
        }
    }
}
