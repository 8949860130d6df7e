package com.ixvaza.unionpay.main.view

import com.ixvaza.unionpay.main.repository.bean.RechargeRecord

/** TEMPORARY copy (WM owns). */
interface RechargeRecordView {
    fun showData(datas: MutableList<RechargeRecord>, isRefresh: Boolean, isError: Boolean)
}
