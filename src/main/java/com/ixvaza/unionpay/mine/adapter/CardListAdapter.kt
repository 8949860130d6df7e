/*
 * Lists bank cards in a RecyclerView with three kinds of row: a card row, an ad banner row for
 * items whose type is 1, and a single placeholder row when showEmpty is set. getItemViewType picks
 * the kind for each position, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills in the text and loads images through Glide. The mode passed in sets the
 * behaviour for the adapter's whole lifetime. In mode 3 a card row shows a lottery-card icon whose
 * taps go to lotteryListener; in other modes a tap anywhere on the card row goes to listener. Ad
 * rows report taps to listener in every mode.
 */
package com.ixvaza.unionpay.mine.adapter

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
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.mine.repository.bean.CardList

/**
 * 描述：银行卡列表适配器
 */

class CardListAdapter(private val listener: OnItemClickListener<CardList>,
                      lotteryListener: OnItemActionListener<CardList>,
                      private val mode: Int)
    : BaseRecyclerAdapter<CardList, RecyclerView.ViewHolder>() {

    /**
     * View type returned for items whose type is 1, which makes onCreateViewHolder build an
     * ADCardListHolder.
     */
    private val adViewType = 3
    /**
     * This is nullable, so the lottery tap handler checks it with let before calling it.
     */
    private var lotteryListener: OnItemActionListener<CardList>? = lotteryListener

    /**
     * Callback for the lottery-card icon; unlike OnItemClickListener, it receives only the
     * position and the item, with no view.
     */
    interface OnItemActionListener<in T> {
        fun onItemClick(position: Int, item: T)
    }

    override fun getItemCount(): Int {
        return if (showEmpty) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The placeholder takes precedence. Otherwise type 1 gives adViewType 3, and type 2 or
        // null gives normalViewType.
        return if (showEmpty) emptyViewType else {
            val item = items[position]
            if (item.type == null || item.type != 1) normalViewType else adViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardListHolder) {
            val item = items[position]
            holder.bankNameView?.text = item.bankName
            // A cardType of 1 is shown as 借记卡 (debit card); null or any other value is shown as
            // 贷记卡 (credit card).
            holder.bankTypeView?.text = if (item.cardType == null || item.cardType != 1) {
                "贷记卡"
            } else {
                "借记卡"
            }

            holder.authTimeView?.text = item.authTime
            holder.bankNumView?.text = item.cardNum
            // In mode 3 the default-settlement badge is always hidden; otherwise it shows only
            // on the default card (isdefault 1).
            holder.defaultSettlementView?.visibility = if (mode == 3) View.GONE else if (item != null && item.isdefault != null && item.isdefault == 1) View.VISIBLE else View.GONE
            // Mode 3 shows the lottery icon in place of the auth time; other modes hide the icon
            // and show the time.
            holder.setLotteryView?.visibility = if (mode == 3) View.VISIBLE else View.GONE
            holder.authTimeView?.visibility = if (mode == 3) View.GONE else View.VISIBLE

            // 背景
            holder.bankBgView?.apply {
                // TextUtils.isEmpty is true for both null and empty strings, so a card with no
                // background URL gets the bundled bank-card drawable instead.
                Glide.with(AppContext.getContext())
                        .load(if (TextUtils.isEmpty(item.itemBg)) R.drawable.icon_bankcard_bg else item.itemBg)
                        .into(this)
            }
            // 图标
            holder.bankIconView?.apply {
                // The icon has no fallback image and loads whatever bankIcon holds.
                Glide.with(AppContext.getContext())
                        .load(item.bankIcon)
                        .into(this)
            }
        } else if (holder is ADCardListHolder) {
            val item = items[position]
            holder.bankBgView?.apply {
                // Ad rows use the same fallback pattern: an empty ad image URL shows the default
                // banner drawable.
                Glide.with(AppContext.getContext())
                        .load(if (TextUtils.isEmpty(item.adImgUrl)) R.drawable.icon_default_ad_banner else item.adImgUrl)
                        .into(this)
            }
        } else if (holder is EmptyView) {
            holder.setEmptyText("暂无记录")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            normalViewType -> {
                val view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_card_list, parent, false)
                CardListHolder(view)
            }
            adViewType -> {
                val view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_card_list_ad, parent, false)
                ADCardListHolder(view)
            }
            emptyViewType -> {
                val view = View.inflate(AppContext.getContext(), R.layout.adapter_empty_layout, null)
                EmptyView(view)
            }
            else -> {
                // Any unknown view type is built as a plain card row.
                val view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_card_list, parent, false)
                CardListHolder(view)
            }
        }
    }

    inner class CardListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bankBgView: ImageView? = itemView.findViewById(R.id.id_item_card_bank_bg)
        val bankIconView: ImageView? = itemView.findViewById(R.id.id_item_card_bank_icon)
        val bankNameView: TextView? = itemView.findViewById(R.id.id_item_card_bank_name)
        val bankTypeView: TextView? = itemView.findViewById(R.id.id_item_card_bank_type)
        val authTimeView: TextView? = itemView.findViewById(R.id.id_item_card_bank_auth_time)
        val bankNumView: TextView? = itemView.findViewById(R.id.id_item_card_bank_num)
        val defaultSettlementView: ImageView? = itemView.findViewById(R.id.id_item_card_default_settlement_card)
        val setLotteryView: ImageView? = itemView.findViewById(R.id.id_item_card_set_lottery_card)

        init {
            // mode is a val and is read once when the holder is created, so the click wiring set
            // here stays correct across rebinds.
            if (mode == 3) {
                /* 设置抽奖卡 */
                setLotteryView?.setOnClickListener(object : DebouncedClickListener() {
                    override fun onSingleClick(v: View?) {
                        // This rejects the -1 that adapterPosition returns during updates, and any
                        // position past the end of items.
                        val index = adapterPosition
                        if (index >= 0 && index < items?.size ?: 0) {
                            lotteryListener?.let {
                                val item = items[index]
                                it.onItemClick(index, item)
                            }
                        }
                    }
                })
            } else {
                // Outside mode 3 the whole row is the tap target, and each tap is handled in
                // DebouncedClickListener's onSingleClick.
                itemView.setOnClickListener(object : DebouncedClickListener() {
                    override fun onSingleClick(v: View?) {
                        val index = adapterPosition
                        if (index >= 0 && index < items?.size ?: 0)
                            listener.onItemClick(itemView, index, items[index])
                    }
                })
            }
        }
    }

    inner class ADCardListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bankBgView: ImageView? = itemView.findViewById(R.id.id_item_card_bank_bg)

        init {
            // Ad rows use a plain click listener and reach listener in every mode, with the same
            // bounds check as card rows.
            itemView.setOnClickListener {
                val index = adapterPosition
                if (index >= 0 && index < items?.size ?: 0)
                    listener.onItemClick(itemView, index, items[index])
            }
        }
    }

}
