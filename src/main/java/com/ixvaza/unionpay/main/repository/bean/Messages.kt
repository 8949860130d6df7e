package com.ixvaza.unionpay.main.repository.bean

import java.io.Serializable

/** TEMPORARY copy (WM owns). */
class Messages : Serializable {
    var title: String? = null
    var content: String? = null
    var createTime: String? = null
}
