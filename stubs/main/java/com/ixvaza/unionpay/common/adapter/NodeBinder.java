package com.ixvaza.unionpay.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvaza.unionpay.common.bean.CommonLableTree;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeNode;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeViewBinder;

/** TEMPORARY copy (owner WM). */
public class NodeBinder extends TreeViewBinder<NodeBinder.ViewHolder> {
    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(((CommonLableTree) node.getContent()).name);
    }

    @Override
    public int getLayoutId() {
        return android.R.layout.activity_list_item;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ImageView getArrow() {
            return itemView.findViewById(android.R.id.icon);
        }
    }
}
