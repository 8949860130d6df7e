package com.ixvaza.unionpay.mine.view

/**
 * The SMS-code countdown (whole seconds left) and the card binding that follows the code.
 */
interface AuthSubmitListener {
    fun onCountdownTick(seconds: Long)

    /**
     * Empty defaults, so only onCountdownTick has to be implemented.
     */
    fun onCountdownFinish() {
    }

    fun onVerifySuccess() {
    }
}
