package com.ixvaza.unionpay.shop.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/** Shown in place of a page that did not load: the reason; a tap loads the page again. */
class WebEmptyView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    interface ClickRefreshListener {
        fun onRefresh()
    }

    init {
        gravity = Gravity.CENTER
    }

    /**
     * Each call replaces the view's click listener, so only the last listener set hears a tap.
     */
    fun setClickRefreshListener(listener: ClickRefreshListener) {
        setOnClickListener { listener.onRefresh() }
    }

    fun setErrorTextView(text: String) {
        this.text = text
    }
}
