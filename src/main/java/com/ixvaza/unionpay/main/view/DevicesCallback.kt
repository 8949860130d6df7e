/*
 * Callback that receives the loaded device list, or is told that loading failed.
 */
package com.ixvaza.unionpay.main.view

import com.ixvaza.unionpay.main.repository.bean.DevicesInfo

/**
 * 设备列表视图层
 */
interface DevicesCallback {
    fun onDevicesLoaded(posList: List<DevicesInfo>)

    fun onLoadFailed()
}
