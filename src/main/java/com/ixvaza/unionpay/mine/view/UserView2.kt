package com.ixvaza.unionpay.mine.view

// TEMPORARY copy for W3 (owner: W8): only what RegisterActivity implements.
interface UserView2 {
    fun showCountdown(curCount: Long)

    fun onCountdownFinish()

    fun onRegisterSuccess()
}
