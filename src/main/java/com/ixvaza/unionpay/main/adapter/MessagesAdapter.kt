/*
 * Shows messages as rows of title, content and creation time, or one placeholder row with fixed
 * text when showEmpty is set. Item count and view type both follow showEmpty, and binding tells
 * the two row kinds apart by holder class, so these three methods must change together. Tapping a
 * message row hands that message and its position to the listener.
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
import com.ixvaza.unionpay.main.repository.bean.Messages

class MessagesAdapter(private val mListener: OnItemClickListener<Messages>) : BaseRecyclerAdapter<Messages, RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // With showEmpty set the list is one placeholder row even if items is not empty, e.g.
        // three messages still give a count of 1.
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
            val itemView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_messages_list, parent, false)
            return MessagesHolder(itemView = itemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MessagesHolder) {
            val message = items[position]
            holder.titleText?.text = message.title
            holder.contentText?.text = message.content
            holder.timeText?.text = message.createTime
        } else if (holder is EmptyView) {
            holder.setEmptyText("暂无消息")
        }
    }

    inner class MessagesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView? = itemView.findViewById(R.id.id_item_messages_title) as TextView?
        val contentText: TextView? = itemView.findViewById(R.id.id_item_messages_content) as TextView?
        val timeText: TextView? = itemView.findViewById(R.id.id_item_messages_time) as TextView?

        init {
            itemView.setOnClickListener { v: View ->
                val position = adapterPosition
                // The position is read when tapped, not when bound; a holder being removed or not
                // yet laid out has no valid position and the check skips it.
                if (position >= 0 && position < (items?.size ?: 0))
                    mListener.onItemClick(v, position, items[position])
            }
        }
    }

}
