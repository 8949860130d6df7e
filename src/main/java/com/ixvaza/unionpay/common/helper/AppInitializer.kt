package com.ixvaza.unionpay.common.helper

import android.app.Activity
import com.google.gson.JsonObject
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.bean.CityBean
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.kernel.network.ResultCallback
import com.ixvaza.unionpay.main.callback.DevicesCallback
import com.ixvaza.unionpay.main.callback.MemberPurchaseCallback
import com.ixvaza.unionpay.main.contract.PayCallback
import com.ixvaza.unionpay.main.repository.bean.DevicesInfo
import com.ixvaza.unionpay.main.repository.bean.request.CloudPayInfoRequest
import com.ixvaza.unionpay.main.repository.impl.DevicesRepositoryImpl
import com.ixvaza.unionpay.uikit.widget.ToastUtils

/**
 * Server look-ups several screens share; every answer comes back on the main thread.
 */
object AppInitializer {

    object DeviceDetectNavigator {

        /**
         * Nothing to prepare: bound readers are asked of the server each time they are needed.
         */
        fun initialize() {}

        /**
         * Fetches the regions for the city picker and stores them; the callback runs only once
         * they are stored, so callers that reopen the picker on it do not loop.
         */
        fun navigate(activity: Activity, callback: ResultCallback<Any>) {
            ApiClient.requestJson("/basics/getCityList.do", Array<CityBean>::class.java).subscribe({
                // toList() copies the array before storing. A failed request stores nothing and
                // calls no callback; only a toast is shown.
                SettingPreference.putCityList(it.toList())
                callback.onResult(it)
            }, { showFailure(activity, it) })
        }

        /** The bound readers, for the collection, member and recharge screens. */
        fun queryBindDevices(activity: Activity, callback: DevicesCallback) {
            DevicesRepositoryImpl().queryDevices().subscribe({
                val list = it.getDataList
                // Null and empty both count as no devices, so onDevicesLoaded always gets a
                // non-empty list.
                if (list == null || list.isEmpty()) callback.onNoDevices() else callback.onDevicesLoaded(list)
            }, { showFailure(activity, it) })
        }

        /**
         * Creates the UnionPay order of a recharge: the answer carries the plugin's payInfo and
         * the order's tn.
         */
        fun pay(activity: Activity, request: CloudPayInfoRequest, callback: PayCallback) {
            ApiClient.postJson("/cloudPay/getPayInfo.do", request, JsonObject::class.java).subscribe({
                // A missing field gives "", so onSuccess never receives null for an absent key.
                callback.onSuccess(it.get("payInfo")?.asString ?: "", it.get("tn")?.asString ?: "")
            }, {
                // The server's message when the error carries one; otherwise, as for network or
                // parse errors, the generic text.
                callback.onFailure((it as? ResponseException)?.baseResult?.msg
                        ?: activity.getString(R.string.text_please_request_failure))
            })
        }

        /** Reports the plugin's result ("success", "fail" or "cancel") for the order tn. */
        fun saveTn(tn: String?, payResult: String) {
            // Both outcomes are ignored: the report is sent once, and a failure passes silently.
            ApiClient.postJson("/cloudPay/saveTn.do", CloudPayInfoRequest(tn, payResult, true), BaseResult::class.java)
                    .subscribe({}, {})
        }

        /** Claims the free membership. */
        fun receiveMember(activity: Activity, callback: MemberPurchaseCallback) {
            ApiClient.postJson("/member/receiveMember.do", JsonObject(), BaseResult::class.java).subscribe({
                // Every failure, the server's message included, reaches the caller only as
                // onPurchaseFailure, without the message.
                callback.onPurchaseSuccess()
            }, { callback.onPurchaseFailure() })
        }

        private fun showFailure(activity: Activity, throwable: Throwable) {
            ToastUtils.showToast(activity, (throwable as? ResponseException)?.baseResult?.msg
                    ?: activity.getString(R.string.text_please_request_failure))
        }
    }
}
