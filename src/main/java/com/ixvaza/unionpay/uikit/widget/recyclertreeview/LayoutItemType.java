package com.ixvaza.unionpay.uikit.widget.recyclertreeview;

/**
 * Gives the row layout; a node's content and the binder for it give the same layout id.
 */
public interface LayoutItemType {
    /**
     * The adapter uses this as the RecyclerView view type and inflates it as a layout resource, so
     * it must be a layout id.
     */
    int getLayoutId();
}
