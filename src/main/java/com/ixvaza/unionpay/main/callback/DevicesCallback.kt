package com.ixvaza.unionpay.main.callback

import com.ixvaza.unionpay.main.repository.bean.DevicesInfo

// TEMPORARY copy for W4 (owner W57).
interface DevicesCallback {
    fun onSuccess(posList: List<DevicesInfo>)

    fun onEmpty()
}
