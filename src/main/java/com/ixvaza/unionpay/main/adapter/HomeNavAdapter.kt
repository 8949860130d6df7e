/*
 * Shows function menu entries as rows with a title and an icon, where the icon is either a bundled
 * drawable or an image loaded by Glide. Binding sets the title and picks the icon source, and each
 * holder's click listener forwards the tapped menu to the constructor's listener. The holder's
 * iconTarget keeps the running Glide request so the next bind of that row can cancel it.
 */
package com.ixvaza.unionpay.main.adapter

import android.support.v7.widget.RecyclerView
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
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.bean.FunctionMenu

class HomeNavAdapter(private val mListener: OnItemClickListener<FunctionMenu>) : BaseRecyclerAdapter<FunctionMenu, HomeNavAdapter.HomeNavHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeNavHolder {
        val itemView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_home_nav, parent, false)
        return HomeNavHolder(itemView = itemView)
    }

    override fun onBindViewHolder(holder: HomeNavHolder, position: Int) {
        val menu = items[position]
        holder.titleView?.text = menu.name
        //加载网络图片
        Glide.with(AppContext.getContext()).clear(holder.iconTarget)
        if (ValidateUtils.isEmpty2(menu.images)) {
            holder.iconView.setImageResource(menu.resourcesId)
        } else {
            holder.iconTarget = Glide.with(AppContext.getContext()).load(menu.images).into(IconTarget(holder))
        }
    }

    inner class HomeNavHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById<View>(R.id.id_item_home_nav_icon) as ImageView
        val titleView: TextView? = itemView.findViewById(R.id.id_item_home_nav_title) as TextView?
        var iconTarget: IconTarget? = null

        init {
            itemView.setOnClickListener { v: View ->
                val position = adapterPosition
                // adapterPosition is read at tap time; the range check drops taps on a holder with
                // no current position or one beyond items.
                if (position >= 0 && position < (items?.size ?: 0))
                    mListener.onItemClick(v, position, items[position])
            }
        }
    }

}
