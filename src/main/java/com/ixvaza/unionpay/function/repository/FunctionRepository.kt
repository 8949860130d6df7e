/*
 * Server calls of the function screens, each returned as an rx Observable. The two applications
 * answer with the bare BaseResult envelope; the integral and banner queries answer with parsed
 * results.
 */
package com.ixvaza.unionpay.function.repository

import com.ixvaza.unionpay.function.repository.bean.request.ApplyAgentRequest
import com.ixvaza.unionpay.function.repository.bean.request.ApplyDeviceRequest
import com.ixvaza.unionpay.function.repository.bean.response.FunctionConfigResult
import com.ixvaza.unionpay.function.repository.bean.response.IntegralResult
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import rx.Observable

interface FunctionRepository {
    fun applyDevice(request: ApplyDeviceRequest): Observable<BaseResult>
    fun getIntegral(): Observable<IntegralResult>
    fun applyAgent(request: ApplyAgentRequest): Observable<BaseResult>
    /**
     * FunctionPresenter stores this reply's functionList before showing it.
     */
    fun getBannerInfo(): Observable<FunctionConfigResult>
}
