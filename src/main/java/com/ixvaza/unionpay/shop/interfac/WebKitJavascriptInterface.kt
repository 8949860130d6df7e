package com.ixvaza.unionpay.shop.interfac

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

/** The "unionpay" object of the app's pages. */
class WebKitJavascriptInterface(private val activity: Activity, private val webView: WebView) {

    /** Closes the page's screen. */
    @JavascriptInterface
    fun close() {
        activity.runOnUiThread { activity.finish() }
    }
}
