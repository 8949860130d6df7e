/*
 * Device queries and POS binding as rx Observables, with the same signatures as DevicesIModel.
 */
package com.ixvaza.unionpay.main.repository

import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.main.repository.bean.request.BindPosRequest
import com.ixvaza.unionpay.main.repository.bean.response.DevicesListResult
import rx.Observable

interface DevicesRepository {
    fun queryDevices(): Observable<DevicesListResult>

    /**
     * Answered with the bare BaseResult envelope.
     */
    fun bindPos(request: BindPosRequest?): Observable<BaseResult>
}
