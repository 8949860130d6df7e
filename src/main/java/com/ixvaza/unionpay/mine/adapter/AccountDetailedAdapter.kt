/*
 * Shows income and expense records in a RecyclerView, or a single placeholder row when showEmpty
 * is set. getItemCount and getItemViewType both switch on showEmpty, so onCreateViewHolder builds
 * either TradeRecordHolder rows or one EmptyView, and onBindViewHolder fills whichever holder it
 * gets. Tapping a record row passes the row, its index and its AccountDetailed item to the
 * listener given to the constructor.
 */
package com.ixvaza.unionpay.mine.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseRecyclerAdapter
import com.ixvaza.unionpay.mine.repository.bean.AccountDetailed

/**
 * 描述：收支明细适配器
 */

class AccountDetailedAdapter(private val listener: OnItemClickListener<AccountDetailed>)
    : BaseRecyclerAdapter<AccountDetailed, RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // With showEmpty set, the list reports exactly one row, the placeholder, whatever items
        // holds; otherwise there is one row per item.
        return if (showEmpty) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (showEmpty) emptyViewType else normalViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TradeRecordHolder) {
            // This branch runs only for record rows, so position indexes items directly; the title
            // is a fixed label and the other four fields come from the record.
            val item = items[position]
            holder.titleView?.text = "状态"
            holder.stateView?.text = item.auState
            holder.typeView?.text = item.status
            holder.amountView?.text = item.money
            holder.timeView?.text = item.locadate
        } else if (holder is EmptyView) {
            holder.setEmptyText("暂无记录")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            normalViewType -> {
                // Inflating against parent with attachToRoot false gives the row the parent's
                // layout params and leaves attaching to RecyclerView.
                val view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_account_detailed_list, parent, false)
                TradeRecordHolder(view)
            }
            emptyViewType -> {
                val view = View.inflate(AppContext.getContext(), R.layout.adapter_empty_layout, null)
                EmptyView(view)
            }
            else -> {
                // Any unknown view type falls back to an ordinary record row.
                val view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_account_detailed_list, parent, false)
                TradeRecordHolder(view)
            }
        }
    }

    inner class TradeRecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView? = itemView.findViewById(R.id.id_item_account_detailed_title_text)
        val stateView: TextView? = itemView.findViewById(R.id.id_item_account_detailed_state_text)
        val typeView: TextView? = itemView.findViewById(R.id.id_item_account_detailed_type_text)
        val timeView: TextView? = itemView.findViewById(R.id.id_item_account_detailed_time_text)
        val amountView: TextView? = itemView.findViewById(R.id.id_item_account_detailed_amout_text)

        init {
            itemView.setOnClickListener {
                // adapterPosition can be -1 while the list is updating, so the bounds check drops
                // a stale tap rather than indexing items out of range.
                val index = adapterPosition
                if (index >= 0 && index < items?.size ?: 0)
                    listener.onItemClick(itemView, index, items[index])
            }
        }
    }
}
