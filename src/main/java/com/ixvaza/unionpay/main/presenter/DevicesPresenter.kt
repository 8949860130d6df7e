/*
 * Runs the business logic for two POS device screens: binding a device and listing the devices
 * already bound. Each constructor serves one screen and keeps only that screen's view, so bindPos
 * reports only to the bind screen and loadDevices only to the list screen. Both request methods
 * use the same error handling: a ResponseException shows the server's message, and any other error
 * shows a generic failure string. The list-screen presenter listens on RxBus for
 * "bind_devices_success" and reloads when that event arrives, and unregisterBindSuccess removes
 * that listener.
 */
package com.ixvaza.unionpay.main.presenter

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.widget.Toast

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.component.util.RxBus
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.main.view.BindPosView
import com.ixvaza.unionpay.main.view.DevicesCallback
import com.ixvaza.unionpay.main.model.DevicesIModel
import com.ixvaza.unionpay.main.model.impl.DevicesIModelImpl
import com.ixvaza.unionpay.main.repository.bean.request.BindPosRequest
import com.ixvaza.unionpay.main.repository.bean.response.DevicesListResult
import com.ixvaza.unionpay.main.ui.activity.BindPosActivity
import com.ixvaza.unionpay.main.ui.activity.DevicesListActivity
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import com.ixvaza.unionpay.uikit.widget.dialog.LoadingDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

import java.lang.ref.WeakReference

/**
 * POS设备业务层
 */
class DevicesPresenter : BasePresenter<Any> {

    /**
     * 上下文
     */
    private val activity: Activity

    /**
     * 设备业务I层
     */
    private val model: DevicesIModel

    /**
     * 绑定设备视图层
     */
    private var bindPosView: BindPosView? = null

    /**
     * 设备列表回到视图层
     */
    private var listView: DevicesCallback? = null

    /**
     * 绑定设备成功
     */
    private var bindSuccess: Observable<Boolean>? = null

    constructor(activity: BindPosActivity, weakReference: WeakReference<BindPosView>) : super() {
        this.activity = activity
        // ViewModelProviders scopes the model to the activity, so repeated lookups for the same
        // activity return the same instance.
        model = ViewModelProviders.of(activity).get(DevicesIModelImpl::class.java)

        // The weak reference is read once and the result is kept as a normal reference; if its
        // target is already gone, bindPosView stays null and success is never reported to a view.
        bindPosView = weakReference.get()
    }

    constructor(activity: DevicesListActivity, weakReference: WeakReference<DevicesCallback>) : super() {
        this.activity = activity
        model = ViewModelProviders.of(activity).get(DevicesIModelImpl::class.java)

        listView = weakReference.get()

        // The event's Boolean value is not used; any emission triggers a reload, and errors are
        // ignored so the listener stays quiet.
        bindSuccess = RxBus.getInstance().observe("bind_devices_success", Boolean::class.java)
        bindSuccess?.observeOn(AndroidSchedulers.mainThread())?.subscribe({

            //获取设备列表
            loadDevices()
        }, {
            //忽略错误
        })
    }

    /**
     * 绑定设备
     * @param request 绑定设备请求
     */
    fun bindPos(request: BindPosRequest?) {

        LoadingDialog.show(activity)

        // Both result paths dismiss the loading dialog first, so it closes whatever the outcome.
        model.bindPos(request).subscribe({ result: BaseResult ->

            LoadingDialog.dismiss(activity)

            bindPosView?.onBindSuccess()

        }, { throwable: Throwable ->

            LoadingDialog.dismiss(activity)

            // The toast is built through when and shown once after the branch, so both cases share
            // the show call.
            val toast = when (throwable) {
                is ResponseException -> {
                    val msg = throwable.baseResult.msg
                    ToastUtils.makeText(AppContext.getContext(), msg, Toast.LENGTH_LONG)
                }
                else -> ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG)
            }
            toast.show()
        })
    }

    /**
     * 获取已绑定设备列表
     */
    fun loadDevices() {

        model.queryDevices().subscribe({ listResult: DevicesListResult ->

            val isEmpty = ValidateUtils.isEmpty2(listResult.getDataList)
            // An empty or missing list returns without calling the view, so neither callback
            // fires; this check also keeps the !! below from throwing.
            if(isEmpty) {
                return@subscribe
            }

            //回调视图
            listView?.onDevicesLoaded(listResult.getDataList!!)

        }, { throwable: Throwable ->

            LoadingDialog.dismiss(activity)

            // The view is told about the failure before the toast appears.
            listView?.onLoadFailed()

            val toast = when (throwable) {
                is ResponseException -> {
                    val msg = throwable.baseResult.msg
                    ToastUtils.makeText(AppContext.getContext(), msg, Toast.LENGTH_LONG)
                }
                else -> ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG)
            }
            toast.show()
        })
    }

    /**
     * 注销绑定设备成功bus监听
     */
    fun unregisterBindSuccess() {
        // Unregisters the list constructor's subject; on the bind-screen presenter there is none.
        bindSuccess?.let { RxBus.getInstance().unregister("bind_devices_success", it) }
    }

}
