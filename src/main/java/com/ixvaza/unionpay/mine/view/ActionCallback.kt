package com.ixvaza.unionpay.mine.view

/**
 * The user took the action a notice offers.
 */
interface ActionCallback {
    fun onAction()
}
