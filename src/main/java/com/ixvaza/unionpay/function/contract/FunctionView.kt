package com.ixvaza.unionpay.function.contract

/**
 * The application screens (agent, device): told when the server took the application.
 */
interface FunctionView {
    /**
     * Called only when the request succeeds; a failure shows a toast instead.
     */
    fun onApplySuccess()
}
