/*
 * Shows a CommonLableTree group row in a tree list. The holder finds the name and the arrow in the
 * item_common_node layout. bindView writes only the name and leaves the arrow as it is, reachable
 * through getArrow().
 */
package com.ixvaza.unionpay.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.common.bean.CommonLableTree;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeNode;
import com.ixvaza.unionpay.uikit.widget.recyclertreeview.TreeViewBinder;

/**
 * Binds the group rows: the name and the arrow that the screens turn on expand and collapse.
 */
public class NodeBinder extends TreeViewBinder<NodeBinder.ViewHolder> {

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        // The cast requires a CommonLableTree as node content; other content throws
        // ClassCastException.
        holder.name.setText(((CommonLableTree) node.getContent()).getName());
    }

    @Override
    public int getLayoutId() {
        // This must match CommonLableTree.getLayoutId.
        return R.layout.item_common_node;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final ImageView arrow;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.id_item_common_node_name);
            arrow = itemView.findViewById(R.id.id_item_common_node_arrow);
        }

        /**
         * Public, because bindView never touches the arrow, so its state is set through this
         * holder from outside.
         */
        public ImageView getArrow() {
            return arrow;
        }
    }
}
