/*
 * Adapter that shows rate groups in a RecyclerView. Each Container row shows its name, with its
 * list of entries joined into one block of text.
 */
package com.ixvaza.unionpay.mine.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.bean.Container
import com.ixvaza.unionpay.component.common.base.BaseRecyclerAdapter
import kotlinx.android.synthetic.main.item_my_rate.view.*

/**
 * 描述：我的费率适配器. One row per rate group: its name, then "name: value" per line.
 */
class MyRateAdapter(private val context: Context) : BaseRecyclerAdapter<Container, MyRateAdapter.RateHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RateHolder =
        RateHolder(LayoutInflater.from(context).inflate(R.layout.item_my_rate, parent, false))

    override fun onBindViewHolder(holder: RateHolder, position: Int) {
        val item = items[position]
        holder.nameView.text = item.name
        // A null list shows empty text. Two entries a/x and b/y render as "a: x" and "b: y" on
        // separate lines.
        holder.valuesView.text = item.list.orEmpty().joinToString("\n") { "${it.name}: ${it.value}" }
    }

    // The holder looks up both TextViews once, through the synthetic properties of item_my_rate.
    class RateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.id_item_my_rate_name
        val valuesView: TextView = itemView.id_item_my_rate_values
    }
}
