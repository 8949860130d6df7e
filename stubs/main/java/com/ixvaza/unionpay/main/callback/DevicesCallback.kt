package com.ixvaza.unionpay.main.callback

import com.ixvaza.unionpay.main.repository.bean.DevicesInfo

/** TEMPORARY copy (owner W57). */
interface DevicesCallback {
    fun onDevicesLoaded(posList: MutableList<DevicesInfo>)
    fun onNoDevices()
}
