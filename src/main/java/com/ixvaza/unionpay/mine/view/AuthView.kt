package com.ixvaza.unionpay.mine.view

/**
 * A submitted authentication step was accepted.
 */
interface AuthView {
    /**
     * The implementer saves the new state and closes the step.
     */
    fun onSubmitSuccess()
}
