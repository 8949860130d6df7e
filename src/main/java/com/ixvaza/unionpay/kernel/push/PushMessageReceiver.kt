package com.ixvaza.unionpay.kernel.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.ixvaza.unionpay.component.util.RxBus

/**
 * The server pushes a custom message holding the amount when a QR payment to this merchant is
 * paid; the QR screen hears it on "qr_pay_successs".
 */
class PushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Pushes without a custom message carry no EXTRA_MESSAGE and are ignored.
        val message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE) ?: return
        // The event name must match the QR screen's subscription exactly, spelling included.
        RxBus.getInstance().post("qr_pay_successs", message)
    }
}
