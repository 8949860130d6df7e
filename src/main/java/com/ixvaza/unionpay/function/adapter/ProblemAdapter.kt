/*
 * Adapter that lists common questions by title, with an empty-state row. While showEmpty is set,
 * it reports a single item of emptyViewType. Otherwise it reports one question row per item. A tap
 * on a question row hands its view, its position and its Messages to the listener given at
 * construction.
 */
package com.ixvaza.unionpay.function.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseRecyclerAdapter
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.main.repository.bean.Messages

/**
 * Common questions by title; a tap reports the question. An empty load shows one empty row.
 */
class ProblemAdapter(private val mListener: OnItemClickListener<Messages>) : BaseRecyclerAdapter<Messages, RecyclerView.ViewHolder>() {

    /**
     * With showEmpty set, the count is 1 whatever items holds, so that single row must never index
     * items.
     */
    override fun getItemCount(): Int = if (showEmpty) 1 else items.size

    override fun getItemViewType(position: Int): Int = if (showEmpty) emptyViewType else normalViewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == emptyViewType) {
            return EmptyView(inflater.inflate(R.layout.adapter_empty_layout, parent, false))
        }
        return ProblemHolder(inflater.inflate(R.layout.item_problem, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty row has nothing to bind, so only question rows read items.
        if (holder is ProblemHolder) {
            holder.titleText.text = items[position].title
        }
    }

    inner class ProblemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.id_item_problem_title)!!

        init {
            itemView.setOnClickListener { v ->
                if (adapterPosition >= 0 && adapterPosition < items.size)
                    mListener.onItemClick(v, adapterPosition, items[adapterPosition])
            }
        }
    }
}
