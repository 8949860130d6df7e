package com.ixvaza.unionpay.mine.view

/** The action button of a notice dialog. */
interface ActionCallback {
    fun onAction()
}
