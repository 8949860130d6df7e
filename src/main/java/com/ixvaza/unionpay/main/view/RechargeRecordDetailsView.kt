package com.ixvaza.unionpay.main.view

import com.ixvaza.unionpay.main.repository.bean.RechargeRecordDetails

/** TEMPORARY copy (WM owns). */
interface RechargeRecordDetailsView {
    fun showDetails(datas: RechargeRecordDetails)
}
