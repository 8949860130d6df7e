package com.ixvaza.unionpay.mine.view

/** Register / reset password: the SMS countdown (whole seconds) and the registration result. */
interface UserView2 {
    /**
     * curCount is the whole seconds left in the SMS countdown.
     */
    fun showCountdown(curCount: Long)
    fun onCountdownFinish()
    fun onRegisterSuccess()
}
