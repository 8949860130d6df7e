/*
 * Collects a trade filter from the dialog's inputs. On confirm it reads the start and end date
 * fields and the state radio group, passes them to the listener set beforehand, and closes the
 * dialog.
 */
package com.ixvaza.unionpay.main.ui.view

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import android.widget.RadioGroup
import com.ixvaza.unionpay.R

/**
 * Filter of the trade list: a date range ("yyyy-MM-dd", empty for open) and the trade state.
 */
class TradeFilterDialog(context: Context) : Dialog(context) {

    interface OnFilterSelectListener {
        /** selection is the state code (1 success, 2 failed), or -1 for all. */
        fun onFilterSelect(start: String?, end: String?, selection: Int)
    }

    private var listener: OnFilterSelectListener? = null

    init {
        setContentView(R.layout.dialog_trade_filter)
        findViewById<android.view.View>(R.id.id_dialog_trade_filter_confirm)?.setOnClickListener {
            // Success maps to 1 and failed to 2; any other checked button, or none checked
            // (checkedRadioButtonId -1), maps to -1, meaning all states.
            val selection = when (findViewById<RadioGroup>(R.id.id_dialog_trade_filter_status)?.checkedRadioButtonId) {
                R.id.id_dialog_trade_filter_success -> 1
                R.id.id_dialog_trade_filter_failed -> 2
                else -> -1
            }
            listener?.onFilterSelect(dateOf(R.id.id_dialog_trade_filter_start), dateOf(R.id.id_dialog_trade_filter_end), selection)
            dismiss()
        }
    }

    /**
     * A blank or whitespace-only field gives null, so "  " counts as an open end of the range.
     */
    private fun dateOf(id: Int): String? = findViewById<EditText>(id)?.text?.toString()?.trim()?.ifEmpty { null }

    /**
     * Returns the dialog so that show() can be chained after this call.
     */
    fun setOnFilterSelectListener(listener: OnFilterSelectListener): TradeFilterDialog {
        this.listener = listener
        return this
    }
}
