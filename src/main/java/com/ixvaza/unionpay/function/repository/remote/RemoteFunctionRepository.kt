/*
 * Implements the function repository against the server. Each method maps to one endpoint through
 * ApiClient and returns an rx Observable of the response class it names for parsing. The two apply
 * methods post their request object as a JSON body and expect a plain BaseResult. The two getters
 * send no body and parse integral or banner configuration results.
 */
package com.ixvaza.unionpay.function.repository.remote

import com.ixvaza.unionpay.function.repository.FunctionRepository
import com.ixvaza.unionpay.function.repository.bean.request.ApplyAgentRequest
import com.ixvaza.unionpay.function.repository.bean.request.ApplyDeviceRequest
import com.ixvaza.unionpay.function.repository.bean.response.FunctionConfigResult
import com.ixvaza.unionpay.function.repository.bean.response.IntegralResult
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.network.ApiClient
import rx.Observable

class RemoteFunctionRepository : FunctionRepository {

    /**
     * Posts the device request; only the BaseResult outcome comes back.
     */
    override fun applyDevice(request: ApplyDeviceRequest): Observable<BaseResult> {
        return ApiClient.postJson("/recommendPos/addRecommendPos.do", request, BaseResult::class.java)
    }

    override fun getIntegral(): Observable<IntegralResult> {
        return ApiClient.requestJson("/basics/getIntegral.do", IntegralResult::class.java)
    }

    override fun applyAgent(request: ApplyAgentRequest): Observable<BaseResult> {
        return ApiClient.postJson("/becomeAnAgent/addBecome.do", request, BaseResult::class.java)
    }

    override fun getBannerInfo(): Observable<FunctionConfigResult> {
        return ApiClient.requestJson("/basics/getBannerInfo.do", FunctionConfigResult::class.java)
    }

}
