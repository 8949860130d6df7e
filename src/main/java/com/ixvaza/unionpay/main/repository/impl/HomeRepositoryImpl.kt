package com.ixvaza.unionpay.main.repository.impl

import com.ixvaza.unionpay.common.bean.response.CommonDetailedResult
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.main.repository.HomeRepository
import com.ixvaza.unionpay.main.repository.bean.RechargeRecordDetails
import com.ixvaza.unionpay.main.repository.bean.request.MessagesRequest
import com.ixvaza.unionpay.main.repository.bean.request.RechargeRecordDetailsRequest
import com.ixvaza.unionpay.main.repository.bean.request.RechargeRecordRequest
import com.ixvaza.unionpay.main.repository.bean.request.TradeDetailedRequest
import com.ixvaza.unionpay.main.repository.bean.request.TradeRecordRequest
import com.ixvaza.unionpay.main.repository.bean.response.MessagesResult
import com.ixvaza.unionpay.main.repository.bean.response.RechargeRecordResult
import com.ixvaza.unionpay.main.repository.bean.response.TradeRecordResult
import com.ixvaza.unionpay.main.repository.bean.response.UpdateInfoResponse
import rx.Observable

/**
 * One server path per call; request bodies go as JSON.
 */
class HomeRepositoryImpl : HomeRepository {

    override fun getUpdateInfo(): Observable<UpdateInfoResponse> =
            ApiClient.requestJson("/home/getUpdateInfo.do", UpdateInfoResponse::class.java)

    override fun getMessages(request: MessagesRequest): Observable<MessagesResult> =
            ApiClient.postJson("/home/getMessages.do", request, MessagesResult::class.java)

    override fun getTradeRecords(request: TradeRecordRequest): Observable<TradeRecordResult> =
            ApiClient.postJson("/home/getTradeRecords.do", request, TradeRecordResult::class.java)

    override fun getTradeDetails(request: TradeDetailedRequest): Observable<CommonDetailedResult> =
            ApiClient.postJson("/home/getTradeDetails.do", request, CommonDetailedResult::class.java)

    override fun getTradeRecord(request: TradeRecordRequest): Observable<TradeRecordResult> =
            ApiClient.postJson("/home/getTradeSum.do", request, TradeRecordResult::class.java)

    override fun getRechargeRecords(request: RechargeRecordRequest): Observable<RechargeRecordResult> =
            ApiClient.postJson("/recharge/getRechargeRecords.do", request, RechargeRecordResult::class.java)

    override fun getRechargeRecordDetails(request: RechargeRecordDetailsRequest): Observable<RechargeRecordDetails> =
            ApiClient.postJson("/recharge/getRechargeRecordDetails.do", request, RechargeRecordDetails::class.java)
}
