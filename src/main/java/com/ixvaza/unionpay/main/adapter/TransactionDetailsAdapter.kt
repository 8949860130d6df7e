/*
 * Lists the name/value pairs of a transaction's details, one ListChild per row, and shows a
 * placeholder row for the empty view type. It overrides neither getItemCount nor getItemViewType,
 * so the row count and view types come from BaseRecyclerAdapter.
 */
package com.ixvaza.unionpay.main.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.bean.ListChild
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.BaseRecyclerAdapter

class TransactionDetailsAdapter : BaseRecyclerAdapter<ListChild, RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TransactionDetailsAdapter.TransactionDetailsHolder) {
            val listChild = items.get(position)
            // The name field shows the entry's name, and the key field shows its value.
            holder.name?.setText(listChild.name)
            holder.key?.setText(listChild.value)
            // Only the row at items.size - 1 hides its divider, so the list ends without a trailing
            // line.
            if (position == items.size - 1) {
                //最后一行的底部线要去掉
                holder.line?.setVisibility(View.GONE)
            }
        } else if (holder is BaseRecyclerAdapter.EmptyView) {
            // The placeholder uses the same text as the trade record list.
            holder.setEmptyText("暂无记录")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == normalViewType) {
            val view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.transaction_details_item,parent, false)
            TransactionDetailsHolder(view)
        } else if (viewType == emptyViewType) {
            // View.inflate gets no parent here, unlike the detail rows, which are inflated against
            // parent.
            val view = View.inflate(AppContext.getContext(), R.layout.adapter_empty_layout, null)
            EmptyView(view)
        }else{
            // Unknown view types fall back to a detail row, the same as normalViewType.
            val view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.transaction_details_item,parent, false)
            TransactionDetailsHolder(view)
        }
    }

    inner class TransactionDetailsHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.transaction_details_item_name)
        val key = itemView.findViewById<TextView>(R.id.transaction_details_item_key)
        /**
         * line is the divider that onBindViewHolder hides for the final row.
         */
        val line = itemView.findViewById<View>(R.id.transaction_details_item_line)
    }
}
