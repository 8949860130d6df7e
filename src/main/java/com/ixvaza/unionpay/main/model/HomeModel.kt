/*
 * Data of the main screen as rx Observables: update info, paged messages, trade records and
 * details, and recharge records and details. Parameters are loose values, mostly nullable, where
 * HomeRepository takes request objects for the same queries.
 */
package com.ixvaza.unionpay.main.model

import com.ixvaza.unionpay.common.bean.response.CommonDetailedResult
import com.ixvaza.unionpay.main.repository.bean.RechargeRecordDetails
import com.ixvaza.unionpay.main.repository.bean.response.MessagesResult
import com.ixvaza.unionpay.main.repository.bean.response.RechargeRecordResult
import com.ixvaza.unionpay.main.repository.bean.response.TradeRecordResult
import com.ixvaza.unionpay.main.repository.bean.response.UpdateInfoResponse
import rx.Observable

/**
 * Data of the main screen, the trade and recharge records and the messages.
 */
interface HomeModel {
    fun getUpdateInfo(): Observable<UpdateInfoResponse>

    /**
     * page and pageSize are plain, non-null ints, unlike the nullable paging of getTradeRecords.
     */
    fun getMessages(page: Int, pageSize: Int): Observable<MessagesResult>

    /**
     * type, paging and the startTime and endTime range are all nullable.
     */
    fun getTradeRecords(type: Int?, page: Int?, pageSize: Int?, startTime: String?, endTime: String?): Observable<TradeRecordResult>

    /**
     * A trade is looked up by its id, its orderNo, or both, and each may be null.
     */
    fun getTradeDetails(id: Int?, orderNo: String?): Observable<CommonDetailedResult>

    fun getTradeRecord(batch: String?): Observable<TradeRecordResult>

    fun getRechargeRecords(id: Int?, orderNo: String?): Observable<RechargeRecordResult>

    /**
     * A single recharge is named by its orderNo.
     */
    fun getRechargeRecordDetails(orderNo: String?): Observable<RechargeRecordDetails>
}
