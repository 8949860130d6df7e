/*
 * Error handler for the swipe-card state subscription that discards every error.
 */
package com.ixvaza.unionpay.main.presenter

import io.reactivex.functions.Consumer

internal object SwipeCardErrorIgnorer : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(t: Throwable) {
    }
}
