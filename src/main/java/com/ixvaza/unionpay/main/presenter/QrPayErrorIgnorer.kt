/*
 * Error handler for the QR payment-success subscription that discards every error.
 */
package com.ixvaza.unionpay.main.presenter

import io.reactivex.functions.Consumer

internal object QrPayErrorIgnorer : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(t: Throwable) {
    }

}
