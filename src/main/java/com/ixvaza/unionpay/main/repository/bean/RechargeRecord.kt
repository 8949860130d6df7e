package com.ixvaza.unionpay.main.repository.bean

/** TEMPORARY copy (WM owns). */
class RechargeRecord {
    var locadate: String? = null
    var rechargeVal: String? = null
    var money: String? = null
    var serial: String? = null
}
