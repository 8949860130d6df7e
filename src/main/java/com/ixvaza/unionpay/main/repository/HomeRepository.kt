/*
 * Main-screen server calls as rx Observables. Each query takes a request object, where HomeModel
 * takes the same inputs as loose values. The list and detail calls for trades and recharges come
 * in pairs, and getTradeRecord reuses TradeRecordRequest for a monthly total.
 */
package com.ixvaza.unionpay.main.repository

import com.ixvaza.unionpay.common.bean.response.CommonDetailedResult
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

interface HomeRepository {
    fun getUpdateInfo(): Observable<UpdateInfoResponse>

    /**
     * Paging travels inside the MessagesRequest.
     */
    fun getMessages(request: MessagesRequest): Observable<MessagesResult>

    /**
     * The same request type as getTradeRecord, which reads a different result from it.
     */
    fun getTradeRecords(request: TradeRecordRequest): Observable<TradeRecordResult>

    fun getTradeDetails(request: TradeDetailedRequest): Observable<CommonDetailedResult>

    /** The month's total of the request's localDate. */
    fun getTradeRecord(request: TradeRecordRequest): Observable<TradeRecordResult>

    /**
     * Returns the recharge list, each entry's serial leading to its details.
     */
    fun getRechargeRecords(request: RechargeRecordRequest): Observable<RechargeRecordResult>

    /**
     * Answers with the details bean itself, not a separate response wrapper.
     */
    fun getRechargeRecordDetails(request: RechargeRecordDetailsRequest): Observable<RechargeRecordDetails>
}
