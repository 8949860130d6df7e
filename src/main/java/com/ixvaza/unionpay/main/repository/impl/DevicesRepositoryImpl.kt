package com.ixvaza.unionpay.main.repository.impl

import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.main.repository.DevicesRepository
import com.ixvaza.unionpay.main.repository.bean.request.BindPosRequest
import com.ixvaza.unionpay.main.repository.bean.response.DevicesListResult
import rx.Observable

/**
 * The logged-in merchant's readers on the server.
 */
class DevicesRepositoryImpl : DevicesRepository {

    override fun queryDevices(): Observable<DevicesListResult> =
            ApiClient.requestJson("/devices/queryDevices.do", DevicesListResult::class.java)

    override fun bindPos(request: BindPosRequest?): Observable<BaseResult> =
            ApiClient.postJson("/devices/bindPos.do", request ?: BindPosRequest(), BaseResult::class.java)
}
