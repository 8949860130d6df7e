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
import rx.c_2

/**
 * Each method wraps its arguments in a request object and hands it to the repository unchanged.
 */
class HomeIModelImpl(application: Application) : AndroidViewModel(application),HomeModel {

    private val repository : HomeRepository = HomeRepositoryImpl()

    /**
     * 获取更新包
     */
    override fun getUpdateInfo(): c_2<UpdateInfoResponse> = repository.getUpdateInfo()

    /**
     * page and pageSize go into the request as given, with no range check here.
     */
    override fun getMessages(page: Int, pageSize : Int): c_2<MessagesResult> = repository.getMessages(MessagesRequest(page,pageSize ))

    /**
     * Every filter may be null and is forwarded as is, so the request carries whatever subset the
     * caller set.
     */
    override fun getTradeRecords(type: Int?, page: Int?, pageSize: Int?, startTime: String?, endTime: String?): c_2<TradeRecordResult> = repository.getTradeRecords(TradeRecordRequest(type, page, pageSize, startTime, endTime))

    override fun getTradeDetails(id: Int?, orderNo: String?): c_2<CommonDetailedResult> = repository.getTradeDetails(TradeDetailedRequest(id, orderNo))

    /**
     * Uses the batch-only TradeRecordRequest constructor, so the type, paging and time fields are
     * not set here.
     */
    override fun getTradeRecord(batch: String?): c_2<TradeRecordResult>  = repository.getTradeRecord(TradeRecordRequest(batch))

    override fun getRechargeRecords(id: Int?, orderNo: String?): c_2<RechargeRecordResult> = repository.getRechargeRecords(RechargeRecordRequest(id, orderNo))

     /**
      * Only the order number identifies the record; no id is sent.
      */
     override fun getRechargeRecordDetails(orderNo: String?): c_2<RechargeRecordDetails> = repository.getRechargeRecordDetails(RechargeRecordDetailsRequest(orderNo))


}
