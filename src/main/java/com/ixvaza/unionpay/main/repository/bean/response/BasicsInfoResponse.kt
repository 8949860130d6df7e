package com.ixvaza.unionpay.main.repository.bean.response

import com.ixvaza.unionpay.kernel.data.storage.bean.Insurance
import com.ixvaza.unionpay.kernel.data.storage.bean.UserConfig

/**
 * The app's start-up configuration: page links, tips and the delay-guarantee tiers.
 */
class BasicsInfoResponse {
    var h5Entity: H5Entity? = null
    var welfareTips: String? = null
    var huaShu: Any? = null
    var pointsUrl: String? = null
    var smallAmount: Double? = null
    var userDialog: UserConfig? = null
    /** Seconds. */
    var paiZhao: Int? = null
    var insuranceList: List<Insurance>? = null

    /** Links of the pages the app opens in its web view. */
    class H5Entity {
        var customerUrl: String? = null
        var newPhone: String? = null
        var registrationUrl: String? = null
        var policy: String? = null
        var aboutUs: String? = null
        var tradingRule: String? = null
        var senior: String? = null
        var memberRule: String? = null
        var memberExplain: String? = null
        var xuZhi: String? = null
        var tiaoLi: String? = null
        var liPei: String? = null
        var gyUrl: String? = null
        var publicNumber: String? = null
    }
}
