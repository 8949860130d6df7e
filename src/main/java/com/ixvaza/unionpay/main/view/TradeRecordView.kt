package com.ixvaza.unionpay.main.view

import com.ixvaza.unionpay.main.repository.bean.TradeRecord

/**
 * A trade list: a page of records (isEmpty also when the request failed) and the month's total.
 */
interface TradeRecordView {
    /**
     * records may be null. When isEmpty is true, records may hold nothing usable.
     */
    fun showRecords(records: List<TradeRecord>?, refresh: Boolean, isEmpty: Boolean)

    /**
     * totalAmount may be null. It is text, not a number.
     */
    fun showTotal(totalAmount: String?)
}
