package com.ixvaza.unionpay.kernel.data.storage.bean

/**
 * The notice shown on the user page; an empty content means no notice.
 */
class UserConfig {
    var content: String? = null
    var href: String? = null
    var hrefName: String? = null
}
