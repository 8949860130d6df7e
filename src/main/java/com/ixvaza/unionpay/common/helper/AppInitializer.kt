package com.ixvaza.unionpay.common.helper

// TEMPORARY copy for W3 (owner: W57): only what SplashPresenter calls.
object AppInitializer {
    object DeviceDetectNavigator {
        fun initialize() {}
    }
}
