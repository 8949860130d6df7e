/*
 * Receives the merchant's bound devices, or word that there are none.
 */
package com.ixvaza.unionpay.main.listener

import com.ixvaza.unionpay.main.repository.bean.DevicesInfo

/**
 * The merchant's bound devices.
 */
interface DeviceSearchListener {
    fun onDevicesFound(posList: List<DevicesInfo>)

    fun onNoDevices()
}
