package com.ixvaza.unionpay.main.repository.bean

/** TEMPORARY copy (WM owns). */
class RechargeRecordDetails {
    var money: String? = null
    var rechargeVal: String? = null
    var bttype: String? = null
    var reqremark: String? = null
    var serial: String? = null
    var locadate: String? = null
    var rechargeTime: String? = null
}
