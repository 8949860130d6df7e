package com.ixvaza.unionpay.main.contract

import com.ixvaza.unionpay.main.repository.bean.DevicesInfo

/**
 * Answer of the bound-device query made before a recharge.
 */
interface DevicesCallback {
    fun onDevicesFound(devices: List<DevicesInfo>)

    fun onNoDevices()
}
