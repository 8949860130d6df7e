package com.ixvaza.unionpay.main.ui.listener

// TEMPORARY copy for W4 (owner W57).
abstract class SlipGestureListener {
    abstract fun onSlideUp()
}
