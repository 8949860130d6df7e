package com.ixvaza.unionpay.common.helper

import android.app.Activity
import com.ixvaza.unionpay.kernel.network.ResultCallback

/** TEMPORARY copy (W57 owns): only what AuthShopActivity calls. The city list is set by the tests. */
object AppInitializer {
    object DeviceDetectNavigator {
        fun navigate(activity: Activity, callback: ResultCallback<Any>) {
        }
    }
}
