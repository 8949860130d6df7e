/*
 * Lists Bluetooth devices by name and always appends one tip row after the last device. Positions
 * below items.size map to devices and position items.size maps to the tip, which is why the count
 * is one larger than the list. The tip text is read from SettingPreference on every bind, falling
 * back to a formatted resource string that embeds a customer service value. Only device rows
 * respond to taps.
 */
package com.ixvaza.unionpay.main.adapter

import android.bluetooth.BluetoothDevice
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseRecyclerAdapter
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference

class PosListAdapter(private val mListener: OnItemClickListener<BluetoothDevice>) : BaseRecyclerAdapter<BluetoothDevice, RecyclerView.ViewHolder>() {

    /**
     * 提示布局类型
     */
    private val tipsViewType = 3

    override fun getItemCount(): Int {
        // Example: three devices give a count of 4, positions 0 to 2 being devices and 3 the tip;
        // an empty list still shows the tip.
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (items.size == position) tipsViewType else normalViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            normalViewType -> {
                val itemView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_pos_list, parent, false)
                return PosListHolder(itemView = itemView)
            }
            tipsViewType -> {
                val itemView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_pos_list_tips, parent, false)
                return TipsHolder(itemView = itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_pos_list, parent, false)
                return PosListHolder(itemView = itemView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var text: String?
        val textView: TextView
        if (holder is PosListHolder) {
            //Item类型
            val posDevice = items[position]
            textView = holder.nameText ?: return
            text = posDevice.name
        } else if (holder is TipsHolder) {
            //提示类型
            text = SettingPreference.get("bulletPrompt", "")?.toString()
            textView = holder.tipsText ?: return
            if (ValidateUtils.isEmpty2(text)) {
                // When no prompt is stored, string_pos_list_tips is formatted with the customerUrl
                // setting, or with the default customer service string if that setting is unset.
                text = AppContext.getContext().resources.getString(
                        R.string.string_pos_list_tips,
                        SettingPreference.get(
                                "customerUrl",
                                AppContext.getContext().resources.getString(R.string.text_default_customer_service)
                        ).toString()
                )
            }
        } else {
            return
        }
        textView.text = text
    }

    inner class PosListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView? = itemView.findViewById(R.id.id_item_post_list_name) as TextView?

        init {
            itemView.setOnClickListener { v: View ->
                val position = adapterPosition
                if (position >= 0 && position < (items?.size ?: 0))
                    mListener.onItemClick(v, position, items[position])
            }
        }
    }

    inner class TipsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tipsText: TextView? = itemView.findViewById(R.id.id_item_pos_list_tips) as TextView?
    }

}
