package com.ixvaza.unionpay.kernel.data.storage.bean

/**
 * A province, city or district of the region list; children holds the next level down.
 */
class CityBean {
    var name: String? = null
    var code: String? = null
    var children: List<CityBean>? = null
}
