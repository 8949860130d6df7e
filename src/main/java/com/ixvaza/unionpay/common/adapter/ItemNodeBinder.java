/*
 * Shows a CommonLableInfoTree row in a tree list. provideViewHolder wraps an item of the
 * item_common_node_info layout. bindView copies the bean's name and value into it and makes only
 * the value of a link row clickable.
 */
package com.ixvaza.unionpay.common.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.common.bean.CommonLableInfoTree;
import com.ixvaza.unionpay.main.ui.activity.UrlActivity;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeNode;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeViewBinder;

/**
 * Binds the label and value rows; a link row opens its URL in UrlActivity when tapped.
 */
public class ItemNodeBinder extends TreeViewBinder<ItemNodeBinder.ViewHolder> {

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        // The cast requires every node bound here to hold a CommonLableInfoTree; any other content
        // throws ClassCastException.
        final CommonLableInfoTree info = (CommonLableInfoTree) node.getContent();
        holder.name.setText(info.getName());
        holder.value.setText(info.getValue());
        // A non-link row sets the listener to null, so a recycled holder never keeps the click of
        // a link row it showed before.
        holder.value.setOnClickListener(!info.isLink() ? null : v -> v.getContext().startActivity(
                new Intent(v.getContext(), UrlActivity.class)
                        .putExtra("url", info.getValue())
                        .putExtra("titleName", info.getName())));
    }

    @Override
    public int getLayoutId() {
        // This must stay the same layout that CommonLableInfoTree.getLayoutId returns.
        return R.layout.item_common_node_info;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView value;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.id_item_common_node_info_name);
            value = itemView.findViewById(R.id.id_item_common_node_info_value);
        }
    }
}
