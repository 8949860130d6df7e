package com.ixvaza.unionpay.main.contract

import com.ixvaza.unionpay.main.repository.bean.DevicesInfo

/** TEMPORARY copy (W57 owns). */
interface DevicesCallback {
    fun onDevicesFound(devices: List<DevicesInfo>)
    fun onNoDevices()
}
