/*
 * Adapter for the recharge amount grid that keeps one selected index. Each row shows its amount
 * followed by 元, and is marked selected when its position matches that index. A tap moves the
 * index and rebinds every row.
 */
package com.ixvaza.unionpay.function.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseRecyclerAdapter
import com.ixvaza.unionpay.function.repository.bean.PhoneRechargeNumEntity

/**
 * The recharge amounts as a grid; one is selected at a time, the first one at start.
 */
class PhoneRechargeNumAdapter : BaseRecyclerAdapter<PhoneRechargeNumEntity, PhoneRechargeNumAdapter.NumHolder>() {

    /**
     * Starts at 0 even before any items arrive.
     */
    private var selected = 0

    fun selectedPosition(): Int = selected

    /**
     * Returns null instead of throwing for an index outside the items, such as the default
     * selection over an empty list.
     */
    fun getItem(position: Int): PhoneRechargeNumEntity? = items.getOrNull(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumHolder {
        return NumHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_phone_recharge_num, parent, false))
    }

    override fun onBindViewHolder(holder: NumHolder, position: Int) {
        holder.moneyText.text = "${items[position].money}元"
        holder.moneyText.isSelected = position == selected
    }

    inner class NumHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val moneyText: TextView = itemView.findViewById(R.id.id_item_phone_recharge_num_money)!!

        init {
            itemView.setOnClickListener {
                // adapterPosition is -1 when the holder has no current place, for example during a
                // removal, and such taps are ignored. Tapping the third amount sets selected to 2,
                // and the full rebind clears the old row's selected state.
                if (adapterPosition >= 0) {
                    selected = adapterPosition
                    notifyDataSetChanged()
                }
            }
        }
    }
}
