/*
 * Shows trade records in a RecyclerView list, or a single placeholder row when the base adapter's
 * showEmpty is set. getItemCount and getItemViewType choose between these two modes,
 * onCreateViewHolder inflates the matching row, and onBindViewHolder fills it from items. Row taps
 * go to the OnItemClickListener passed to the constructor, along with the record at the tapped
 * position.
 */
package com.ixvaza.unionpay.main.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseRecyclerAdapter
import com.ixvaza.unionpay.main.repository.bean.TradeRecord

/**
 * Function: 交易记录Adapter
 */
class TradeRecordAdapter(private val mListener : OnItemClickListener<TradeRecord>) : BaseRecyclerAdapter<TradeRecord,RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is TradeRecordHolder)
        {
            val data = items[position]

            holder.icon?.let {
                // An empty icon string falls back to the bundled cloud-pay drawable; otherwise
                // Glide loads data.icon.
                Glide.with(AppContext.getContext()).load(if(TextUtils.isEmpty(data.icon))R.drawable.icon_trade_bill_cloud_pay else data.icon).into(it)
            }

            // Each text uses its first field and falls back to the second only when the first is
            // null, so a null isysfVal shows bttype.
            holder.titleText?.text = data.isysfVal?:data.bttype
            holder.typeText?.text = data.statusVal?:data.status
            holder.moneyText?.text = data.money
            holder.timeText?.text = data.locadate?:data.locatime
        }
        else if (holder is BaseRecyclerAdapter.EmptyView) {
            holder.setEmptyText("暂无记录")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == normalViewType) {
            val view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_trade_record_list,parent, false)
            TradeRecordHolder(view)
        } else if (viewType == emptyViewType) {
            val view = View.inflate(AppContext.getContext(), R.layout.adapter_empty_layout, null)
            EmptyView(view)
        } else{
            // Any view type other than the two known ones still gets a trade record row.
            val view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_trade_record_list,parent, false)
            TradeRecordHolder(view)
        }
    }

    /**
     * In empty mode the list has exactly one row, the placeholder, whatever items holds.
     */
    override fun getItemCount(): Int = if(showEmpty) 1 else items.size
    /**
     * Every position gets the same type, so the list never mixes records with the placeholder.
     */
    override fun getItemViewType(position: Int): Int  = if (showEmpty) emptyViewType else normalViewType

    inner class TradeRecordHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val titleText = itemView.findViewById<TextView>(R.id.id_item_trade_title_text)
        val typeText = itemView.findViewById<TextView>(R.id.id_item_trade_type_text)
        val timeText = itemView.findViewById<TextView>(R.id.id_item_trade_time_text)
        val moneyText = itemView.findViewById<TextView>(R.id.id_item_trade_money_text)
        val icon = itemView.findViewById<ImageView>(R.id.id_item_trade_record_icon)

        init {
            itemView.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View?) {
                    val position = adapterPosition
                    // adapterPosition can be negative while the holder is not bound to a position,
                    // and the size check keeps items[position] in range.
                    if (position >= 0 && position < (items?.size ?: 0)) {
                        mListener.onItemClick(itemView, position, items[position])
                    }
                }
            })
        }
    }
}
