package com.ixvaza.unionpay.main.ui.listener

import android.view.MotionEvent
import android.view.View

/**
 * Touch listener for a view that is slid up on: a touch that ends at least a fifth of the view's
 * height above where it began calls onSlideUp.
 */
abstract class SlipGestureListener : View.OnTouchListener {

    private var downY = 0f

    abstract fun onSlideUp()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            MotionEvent.ACTION_UP -> if (downY - event.y >= v.height / 5f) onSlideUp()
        }
        return true
    }
}
