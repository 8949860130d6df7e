/*
 * Device operations as rx Observables: the bound-device list query, and binding a POS from a
 * request that may be null.
 */
package com.ixvaza.unionpay.main.model

import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.main.repository.bean.request.BindPosRequest
import com.ixvaza.unionpay.main.repository.bean.response.DevicesListResult
import rx.Observable

/**
 * 设备业务I层
 */
interface DevicesIModel {
    fun queryDevices(): Observable<DevicesListResult>

    /**
     * Answered with the bare BaseResult envelope rather than a parsed result.
     */
    fun bindPos(request: BindPosRequest?): Observable<BaseResult>
}
