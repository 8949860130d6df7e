package com.ixvaza.unionpay.component.common

import com.ixvaza.unionpay.component.common.base.BasePreference

/**
 * Network settings. The server address is the stored base-URL setting, so that the app talks to
 * a server on this machine; the environment only tells production apart.
 */
object NetConfig {

    enum class Environment { PRODUCT, TEST, DEV, TEST2 }

    /** Preference key of the server address, e.g. "http://127.0.0.1:8080". */
    const val BASE_URL_KEY = "base_url"

    @JvmField
    val defaultEnvironment = Environment.PRODUCT

    @JvmField
    var environment = defaultEnvironment

    @JvmField
    var BASE_URL = ""

    /**
     * Runs before any request: selects the environment and reads the server address.
     */
    @JvmStatic
    fun init(env: Environment) {
        environment = env
        // Read only when init runs, so a changed base URL applies after the next init. A stored
        // value that is not a String throws ClassCastException here.
        BASE_URL = BasePreference.get(BASE_URL_KEY, "http://127.0.0.1:8080") as String
    }

    /** Pages served by the server, filled from the basics info. */
    object urls {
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
