package com.ixvaza.unionpay.common.helper

import android.app.Activity
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.main.callback.DevicesCallback
import com.ixvaza.unionpay.main.callback.MemberPurchaseCallback

/** TEMPORARY copy (owner W57): only what W8 calls. */
class AppInitializer {
    object DeviceDetectNavigator {
        fun receiveMember(activity: Activity, callback: MemberPurchaseCallback) {
            ApiClient.requestJson("/member/receiveVip.do", BaseResult::class.java)
                .subscribe({ callback.onPurchaseSuccess() }, { callback.onPurchaseFailure() })
        }

        fun queryBindDevices(activity: Activity, callback: DevicesCallback) {
            callback.onNoDevices()
        }
    }
}
