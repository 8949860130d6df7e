/*
 * Error handler for the work-key import subscription that discards every error.
 */
package com.ixvaza.unionpay.main.presenter

import io.reactivex.functions.Consumer

internal object WorkKeyErrorIgnorer : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(t: Throwable) {
    }

}
