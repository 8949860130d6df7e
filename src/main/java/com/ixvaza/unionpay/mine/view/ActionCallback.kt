package com.ixvaza.unionpay.mine.view

/**
 * The action button of a notice was tapped.
 */
interface ActionCallback {
    /**
     * Called when the notice's action button is tapped.
     */
    fun onAction()
}
