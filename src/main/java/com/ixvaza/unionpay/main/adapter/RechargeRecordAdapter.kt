/*
 * Shows recharge records as rows of date, recharge value and amount, or one placeholder row with
 * fixed text when showEmpty is set. Item count, view type and binding branch on showEmpty or
 * holder class in step, so they must be changed together. Tapping a record row passes that record
 * and its current position to the listener.
 */
package com.ixvaza.unionpay.main.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseRecyclerAdapter
import com.ixvaza.unionpay.main.repository.bean.RechargeRecord

class RechargeRecordAdapter(private var mListener: OnItemClickListener<RechargeRecord>) : BaseRecyclerAdapter<RechargeRecord, RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // In the empty state the count is 1 regardless of items, so position 0 binds the
        // placeholder rather than a record.
        return if (showEmpty) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (showEmpty) emptyViewType else normalViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == emptyViewType) {
            val emptyView = View.inflate(AppContext.getContext(), R.layout.adapter_empty_layout, null)
            return EmptyView(emptyView)
        } else {
            val itemView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_recharge_record_list, parent, false)
            return RechargeRecordHolder(itemView = itemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RechargeRecordHolder) {
            val rechargeRecord = items[position]
            holder.timeText?.text = rechargeRecord.locadate
            holder.rechargeText?.text = rechargeRecord.rechargeVal
            // The amount always gets a leading plus sign, so a money value of 50 is shown as +50.
            holder.moneyText?.text = "+" + rechargeRecord.money
        } else if (holder is EmptyView) {
            holder.setEmptyText("暂无记录")
        }
    }

    inner class RechargeRecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val moneyText: TextView? = itemView.findViewById(R.id.item_recharge_record_money) as TextView?
        val timeText: TextView? = itemView.findViewById(R.id.item_recharge_record_time) as TextView?
        val rechargeText: TextView? = itemView.findViewById(R.id.item_recharge_record_tv) as TextView?

        init {
            itemView.setOnClickListener { v: View ->
                val position = adapterPosition
                // The range check skips taps when the holder has no current adapter position or
                // the position no longer fits items.
                if (position >= 0 && position < (items?.size ?: 0))
                    mListener.onItemClick(v, position, items[position])
            }
        }
    }
}
