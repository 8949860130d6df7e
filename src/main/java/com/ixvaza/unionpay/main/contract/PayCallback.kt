package com.ixvaza.unionpay.main.contract

// TEMPORARY (W57): W10's PayCallback, as AppInitializer calls it.
interface PayCallback {
    fun onSuccess(payInfo: String, tnStr: String)

    fun onFailure(message: String)
}
