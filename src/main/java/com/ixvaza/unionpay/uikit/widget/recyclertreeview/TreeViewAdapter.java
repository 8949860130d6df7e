package com.ixvaza.unionpay.uikit.widget.recyclertreeview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree as a flat list: each node, then the children of the expanded ones. A tap on a
 * group node expands or collapses it unless the listener's onClick returns true.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTreeNodeListener {
        /** Return true to keep the adapter from expanding or collapsing the node. */
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);

        /** Not called by the adapter; the listener calls it from onClick with the state to come. */
        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }

    private final List<TreeNode> displayNodes = new ArrayList<>();
    private final List<? extends TreeViewBinder> binders;
    private OnTreeNodeListener listener;

    /**
     * Expanded state is read now: the roots and every descendant of an expanded node are listed at
     * once.
     */
    public TreeViewAdapter(List<TreeNode> nodes, List<? extends TreeViewBinder> binders) {
        this.binders = binders;
        for (TreeNode node : nodes) {
            addShown(node, displayNodes);
        }
    }

    public void setOnTreeNodeListener(OnTreeNodeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderFor(viewType).provideViewHolder(itemView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final TreeNode node = displayNodes.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && binds before ||, so a listener that returns true stops the tap, and a leaf
                // never toggles.
                if (listener != null && listener.onClick(node, holder) || node.isLeaf()) {
                    return;
                }
                // indexOf is used instead of the bound position, because inserts and removals
                // above this row shift it after binding.
                int start = displayNodes.indexOf(node) + 1;
                // Counts every shown row below the node, grandchildren of expanded children
                // included. Example: two children, one expanded with three children, gives five
                // rows.
                List<TreeNode> children = new ArrayList<>();
                for (Object child : node.getChildList()) {
                    addShown((TreeNode) child, children);
                }
                node.toggle();
                if (node.isExpand()) {
                    displayNodes.addAll(start, children);
                    notifyItemRangeInserted(start, children.size());
                } else {
                    // The rows right after the node are its shown descendants, so exactly that
                    // many are removed.
                    displayNodes.subList(start, start + children.size()).clear();
                    notifyItemRangeRemoved(start, children.size());
                }
            }
        });
        binderFor(getItemViewType(position)).bindView(holder, position, node);
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    /** Adds the node and, if it is expanded, its shown descendants. */
    private static void addShown(TreeNode node, List<TreeNode> out) {
        out.add(node);
        if (node.isExpand()) {
            for (Object child : node.getChildList()) {
                addShown((TreeNode) child, out);
            }
        }
    }

    /**
     * The first binder with a matching layout id wins. If none matches, this throws.
     */
    private TreeViewBinder binderFor(int layoutId) {
        for (TreeViewBinder binder : binders) {
            if (binder.getLayoutId() == layoutId) {
                return binder;
            }
        }
        throw new IllegalStateException("No binder for layout " + layoutId);
    }
}
