/*
 * Lists device entries by machineNum, or a single placeholder row when showEmpty is set.
 * getItemCount and getItemViewType both branch on showEmpty, so the placeholder holder is created
 * and bound only in that state, and onBindViewHolder picks its work by holder class. Tapping a
 * device row passes the device at its current position to the constructor's listener.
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
import com.ixvaza.unionpay.main.repository.bean.DevicesInfo

class MeDevicesAdapter(private val mListener: OnItemClickListener<DevicesInfo>) : BaseRecyclerAdapter<DevicesInfo, RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // In the empty state the count is 1 whatever items holds, so position 0 never indexes
        // items.
        return if (showEmpty) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (showEmpty) emptyViewType else normalViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == emptyViewType) {
            // The placeholder is inflated with no parent, so layout params from its root element
            // are not applied, unlike the device rows below.
            val emptyView = View.inflate(AppContext.getContext(), R.layout.adapter_empty_layout, null)
            return EmptyView(emptyView)
        } else {
            val itemView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_me_devices_list, parent, false)
            return MeDevicesHolder(itemView = itemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MeDevicesHolder) {
            val devicesInfo = items[position]
            holder.nameText?.text = devicesInfo.machineNum
        } else if (holder is EmptyView) {
            holder.setEmptyText("暂无终端信息")
        }
    }

    inner class MeDevicesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView? = itemView.findViewById(R.id.id_item_me_devices_name_text) as TextView?

        init {
            itemView.setOnClickListener { v: View ->
                val position = adapterPosition
                if (position >= 0 && position < (items?.size ?: 0))
                    mListener.onItemClick(v, position, items[position])
            }
        }
    }
}
