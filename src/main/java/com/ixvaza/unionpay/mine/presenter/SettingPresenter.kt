/*
 * Switches one user setting on the server. Once the server accepts, it copies the new value into
 * the stored user and tells the callback. A refusal or error only shows a toast and changes
 * nothing locally.
 */
package com.ixvaza.unionpay.mine.presenter

import android.app.Activity
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.mine.repository.bean.request.SettingSwitchRequest
import com.ixvaza.unionpay.mine.view.SettingCallback
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.lang.ref.WeakReference

/**
 * 开关设置: type 1 小额免密, type 2 延时到账; the server stores "2" for open, "1" for closed.
 */
class SettingPresenter(private val activity: Activity, weakReference: WeakReference<SettingCallback>) : BasePresenter<Any>() {
    /**
     * The callback is taken out of the weak reference once, at construction; if it is null then,
     * no one is told of the change.
     */
    private val callback: SettingCallback? = weakReference.get()

    fun updateSetting(value: Boolean, type: Int) {
        val request = SettingSwitchRequest()
        val state = if (value) "2" else "1"
        // Only the field for the chosen type is set, and any type other than 1 sets
        // delayGuarantee. For example, value true with type 2 sends delayGuarantee "2" and leaves
        // smallAmount unset.
        if (type == 1) request.smallAmount = state else request.delayGuarantee = state
        ApiClient.postJson("/user/updateSetting.do", request, BaseResult::class.java).subscribe({
            // The stored user follows the server, so the screens read the new state.
            val user = UserPreference.getUser()
            if (type == 1) user.smallAmount = state.toInt() else user.delayGuarantee = state.toInt()
            UserPreference.putUser(user)
            callback?.onSettingUpdated(value, type)
        }, {
            ToastUtils.showToast(activity, if (it is ResponseException) it.baseResult.msg else activity.getString(R.string.text_please_request_failure))
        })
    }
}
