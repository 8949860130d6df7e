package com.ixvaza.unionpay.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvaza.unionpay.common.bean.CommonLableInfoTree;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeNode;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeViewBinder;

/** TEMPORARY copy (owner WM). */
public class ItemNodeBinder extends TreeViewBinder<ItemNodeBinder.ViewHolder> {
    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        CommonLableInfoTree row = (CommonLableInfoTree) node.getContent();
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(row.name);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(row.value);
    }

    @Override
    public int getLayoutId() {
        return android.R.layout.simple_list_item_2;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
