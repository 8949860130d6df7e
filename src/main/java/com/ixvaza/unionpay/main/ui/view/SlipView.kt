package com.ixvaza.unionpay.main.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixvaza.unionpay.main.ui.listener.SlipGestureListener

// TEMPORARY copy for W4 (owner W57).
class SlipView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun setGestureDetector(listener: SlipGestureListener) {}
}
