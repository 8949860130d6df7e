/*
 * Reports a delay switch turned on or off at a list position.
 */
package com.ixvaza.unionpay.mine.view

/**
 * 延时到账开关
 */
interface DelaySwitchListener {
    fun onDelaySwitchUpdated(isOpen: Boolean, position: Int)

    fun resetDelaySwitch() {}
}
