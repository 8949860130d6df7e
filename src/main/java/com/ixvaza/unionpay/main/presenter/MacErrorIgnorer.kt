/*
 * Error handler for the MAC bus subscription that discards every error.
 */
package com.ixvaza.unionpay.main.presenter

import io.reactivex.functions.Consumer

internal object MacErrorIgnorer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(t: Throwable) {}
}
