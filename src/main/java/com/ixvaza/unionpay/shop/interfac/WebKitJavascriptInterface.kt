package com.ixvaza.unionpay.shop.interfac

import android.app.Activity
import android.webkit.WebView

/** The "unionpay" object of the app's pages; the pages call none of its methods yet. */
class WebKitJavascriptInterface(activity: Activity, webView: WebView)
