package com.ixvaza.unionpay.uikit.widget.recyclertreeview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Makes and fills the rows of one layout; the adapter picks it for the nodes whose content has
 * the same layout id.
 */
public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> implements LayoutItemType {

    /**
     * itemView is already inflated from this binder's layout id.
     */
    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(VH holder, int position, TreeNode node);
}
