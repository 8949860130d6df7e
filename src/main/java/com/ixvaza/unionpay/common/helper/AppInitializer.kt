package com.ixvaza.unionpay.common.helper

import android.app.Activity
import com.google.gson.JsonObject
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.kernel.network.ResultCallback
import com.ixvaza.unionpay.main.contract.DevicesCallback
import com.ixvaza.unionpay.main.contract.PayCallback
import com.ixvaza.unionpay.main.repository.bean.request.CloudPayInfoRequest

/** TEMPORARY copy (W57 owns): only what the function screens call. */
object AppInitializer {
    object DeviceDetectNavigator {
        fun navigate(activity: Activity, callback: ResultCallback<Any>) {
            callback.onResult(Any())
        }

        fun navigate(activity: Activity, callback: DevicesCallback) {
            callback.onNoDevices()
        }

        fun pay(activity: Activity, request: CloudPayInfoRequest, callback: PayCallback) {
            ApiClient.postJson("/cloudPay/getPayInfo.do", request, JsonObject::class.java).subscribe(
                    { callback.onSuccess(it.get("payInfo").asString, it.get("tn").asString) },
                    { callback.onFailure((it as? ResponseException)?.baseResult?.msg ?: "") })
        }

        fun saveTn(tn: String?, payResult: String) {
            ApiClient.postJson("/cloudPay/saveTn.do", CloudPayInfoRequest(tn, payResult, true), JsonObject::class.java)
                    .subscribe({}, {})
        }
    }
}
