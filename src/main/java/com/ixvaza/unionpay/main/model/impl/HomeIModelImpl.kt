/*
 * ViewModel for the home screens that turns plain call arguments into request beans and passes
 * them to a HomeRepositoryImpl created per instance. Each method returns the repository's
 * Observable as is, with no caching or error handling, so callers subscribe and choose threads
 * themselves.
 */
package com.ixvaza.unionpay.main.model.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.ixvaza.unionpay.common.bean.response.CommonDetailedResult
import com.ixvaza.unionpay.main.model.HomeModel
import com.ixvaza.unionpay.main.repository.HomeRepository
import com.ixvaza.unionpay.main.repository.impl.HomeRepositoryImpl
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

class HomeIModelImpl(application: Application) : AndroidViewModel(application),HomeModel {

    private val repository : HomeRepository = HomeRepositoryImpl()

    /**
     * 获取更新包
     */
    override fun getUpdateInfo(): Observable<UpdateInfoResponse> = repository.getUpdateInfo()

    /**
     * page and pageSize go into MessagesRequest in that order.
     */
    override fun getMessages(page: Int, pageSize : Int): Observable<MessagesResult> = repository.getMessages(MessagesRequest(page,pageSize ))

    /**
     * All five filters are nullable and are copied into TradeRecordRequest in the order type,
     * page, pageSize, startTime, endTime.
     */
    override fun getTradeRecords(type: Int?, page: Int?, pageSize: Int?, startTime: String?, endTime: String?): Observable<TradeRecordResult> = repository.getTradeRecords(TradeRecordRequest(type, page, pageSize, startTime, endTime))

    override fun getTradeDetails(id: Int?, orderNo: String?): Observable<CommonDetailedResult> = repository.getTradeDetails(TradeDetailedRequest(id, orderNo))

    /**
     * Unlike getTradeRecords, this builds TradeRecordRequest from a batch value alone, leaving out
     * type, paging and time range.
     */
    override fun getTradeRecord(batch: String?): Observable<TradeRecordResult>  = repository.getTradeRecord(TradeRecordRequest(batch))

    /**
     * Recharge records are requested by id and order number, the same pair getTradeDetails uses
     * for a trade.
     */
    override fun getRechargeRecords(id: Int?, orderNo: String?): Observable<RechargeRecordResult> = repository.getRechargeRecords(RechargeRecordRequest(id, orderNo))

     /**
      * Only the order number is needed to fetch the details of one recharge record.
      */
     override fun getRechargeRecordDetails(orderNo: String?): Observable<RechargeRecordDetails> = repository.getRechargeRecordDetails(RechargeRecordDetailsRequest(orderNo))


}
