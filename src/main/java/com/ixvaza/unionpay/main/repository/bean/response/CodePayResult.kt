package com.ixvaza.unionpay.main.repository.bean.response

// TEMPORARY (W57): W4's CodePayResult, the field the QR screen reads.
class CodePayResult {
    var payUrl: String? = null
}
