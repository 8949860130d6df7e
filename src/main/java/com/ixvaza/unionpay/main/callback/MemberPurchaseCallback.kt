package com.ixvaza.unionpay.main.callback

// TEMPORARY (W57): W8's MemberPurchaseCallback, as AppInitializer calls it.
interface MemberPurchaseCallback {
    fun onPurchaseSuccess()

    fun onPurchaseFailure()
}
