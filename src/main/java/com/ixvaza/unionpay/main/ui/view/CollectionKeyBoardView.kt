package com.ixvaza.unionpay.main.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvaza.unionpay.component.common.Constant

/**
 * 收款金额键盘: digits, a point and delete; the amount shows on the bound TextView.
 */
class CollectionKeyBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var numberView: TextView? = null
    private val cash = StringBuilder()

    init {
        orientation = VERTICAL
        for (row in arrayOf("123", "456", "789", ".0<")) {
            val line = LinearLayout(context)
            for (key in row) {
                line.addView(TextView(context).apply {
                    text = if (key == '<') "删除" else key.toString()
                    gravity = Gravity.CENTER
                    textSize = 22f
                    setOnClickListener { press(key) }
                }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            }
            addView(line, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    /** Follows the bound view: its reset to 0 (once a payment starts) clears the typed amount. */
    private fun followView() = cash.apply { if (numberView?.text?.toString() == Constant.Currency.symbol + "0") setLength(0) }

    private fun press(key: Char) {
        followView()
        val point = cash.indexOf(".")
        when {
            key == '<' -> if (cash.isNotEmpty()) cash.setLength(cash.length - 1)
            key == '.' -> if (point < 0) cash.append(if (cash.isEmpty()) "0." else ".")
            // Two decimals at most, eight whole digits, no leading zeros.
            point >= 0 -> if (cash.length - point <= 2) cash.append(key)
            cash.toString() == "0" -> { cash.setLength(0); cash.append(key) }
            cash.length < 8 -> cash.append(key)
        }
        numberView?.text = Constant.Currency.symbol + (if (cash.isEmpty()) "0" else cash)
    }

    fun setBindNumberView(view: TextView?) {
        numberView = view
    }

    fun getBindNumberView(): TextView? = numberView

    /** The typed amount in yuan, "" when nothing is typed. */
    fun getCashNow(): String? = followView().toString().trimEnd('.')
}
