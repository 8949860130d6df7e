/*
 * Adapter that lists member plans by name and price. Tapping a row passes the row's view, position
 * and plan to the given listener. The action label on every row depends on vipRenew; setVipRenew
 * stores it and rebinds all rows.
 */
package com.ixvaza.unionpay.mine.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseRecyclerAdapter
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.mine.repository.bean.OpenMember
import kotlinx.android.synthetic.main.item_open_member.view.*

/**
 * 描述：会员套餐适配器. A tap on a plan buys it; members see the plans as renewals.
 */
class OpenMemberListAdapter(private val listener: OnItemClickListener<OpenMember>)
    : BaseRecyclerAdapter<OpenMember, OpenMemberListAdapter.MemberHolder>() {

    // Stays null until setVipRenew is called, so every row shows 开通 until then.
    private var vipRenew: String? = null

    fun setVipRenew(vipRenew: String) {
        this.vipRenew = vipRenew
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberHolder =
        MemberHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_open_member, parent, false))

    override fun onBindViewHolder(holder: MemberHolder, position: Int) {
        val item = items[position]
        holder.nameView.text = item.name
        holder.moneyView.text = item.money
        // Only the exact string "1" gives 续费; null, "0" or any other value gives 开通.
        holder.actionView.text = if ("1" == vipRenew) "续费" else "开通"
    }

    // Declared inner so that the click handler can read the adapter's items.
    inner class MemberHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.id_item_open_member_name
        val moneyView: TextView = itemView.id_item_open_member_money
        val actionView: TextView = itemView.id_item_open_member_action

        init {
            itemView.setOnClickListener {
                // adapterPosition is read at click time and is -1 while the row is being removed
                // or rebound, so the bounds check drops such taps instead of indexing out of
                // range.
                val index = adapterPosition
                if (index >= 0 && index < items.size) listener.onItemClick(itemView, index, items[index])
            }
        }
    }
}
