/*
 * Shows LifeMccType entries by their fineClass text, or a single 暂无数据 placeholder row when
 * showEmpty is set. It works the same way as LifeMccListAdapter: it uses the same item_mcc_list
 * layout and name view, the same showEmpty switch in getItemCount and getItemViewType, and the
 * same tap path from MeDevicesHolder to the listener with the index and item.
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
import com.ixvaza.unionpay.mine.repository.bean.LifeMccType

/**
 * 描述：生活缴费Mcc类型列表
 */

class LifeMccTypeAdapter(private val listener: OnItemClickListener<LifeMccType>)
    : BaseRecyclerAdapter<LifeMccType, RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // With showEmpty set there is exactly one placeholder row whatever items holds; otherwise
        // there is one row per item.
        return if (showEmpty) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (showEmpty) emptyViewType else normalViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MeDevicesHolder) {
            val item = items[position]
            // Only fineClass is displayed, in the name view shared with the Mcc name list layout.
            holder.nameView?.text = item.fineClass
        } else if (holder is EmptyView) {
            holder.setEmptyText("暂无数据")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            normalViewType -> {
                val view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_mcc_list, parent, false)
                MeDevicesHolder(view)
            }
            emptyViewType -> {
                val view = View.inflate(AppContext.getContext(), R.layout.adapter_empty_layout, null)
                EmptyView(view)
            }
            else -> {
                // Any unknown view type falls back to the normal name row.
                val view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_mcc_list, parent, false)
                MeDevicesHolder(view)
            }
        }
    }

    inner class MeDevicesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView? = itemView.findViewById(R.id.id_item_mcc_name_text)

        init {
            itemView.setOnClickListener {
                // The bounds check drops taps that arrive while adapterPosition is -1 or past the
                // end of items.
                val index = adapterPosition
                if (index >= 0 && index < items?.size ?: 0)
                    listener.onItemClick(itemView, index, items[index])
            }
        }
    }
}
