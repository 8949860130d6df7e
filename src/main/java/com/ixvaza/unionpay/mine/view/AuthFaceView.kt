package com.ixvaza.unionpay.mine.view

/**
 * The face step: the server accepted the face photo or the manual-review request, or refused it.
 */
interface AuthFaceView {
    fun onAuthSuccess(msg: String?)
    /**
     * With a null msg the screen shows the generic failure text.
     */
    fun onAuthFailure(msg: String?)
}
