/*
 * View contract that displays the details of one recharge record.
 */
package com.ixvaza.unionpay.main.view

import com.ixvaza.unionpay.main.repository.bean.RechargeRecordDetails

interface RechargeRecordDetailsView {
    fun showDetails(details: RechargeRecordDetails)
}
