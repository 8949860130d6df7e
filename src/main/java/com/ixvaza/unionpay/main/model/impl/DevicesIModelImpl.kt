/*
 * ViewModel for device actions that forwards device queries and POS binding directly to a
 * DevicesRepositoryImpl, which each instance creates for itself. The returned Observables are
 * handed back as they are, so subscription and threading are left to the caller.
 */
package com.ixvaza.unionpay.main.model.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.main.model.DevicesIModel
import com.ixvaza.unionpay.main.repository.DevicesRepository
import com.ixvaza.unionpay.main.repository.impl.DevicesRepositoryImpl
import com.ixvaza.unionpay.main.repository.bean.request.BindPosRequest
import com.ixvaza.unionpay.main.repository.bean.response.DevicesListResult
import rx.Observable

class DevicesIModelImpl(application: Application) : AndroidViewModel(application),DevicesIModel {

    private val repository : DevicesRepository = DevicesRepositoryImpl()

    override fun queryDevices(): Observable<DevicesListResult> = repository.queryDevices()


    override fun bindPos(request: BindPosRequest?): Observable<BaseResult> = repository.bindPos(request)

}
