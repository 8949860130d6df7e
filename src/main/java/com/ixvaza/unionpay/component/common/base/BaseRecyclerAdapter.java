package com.ixvaza.unionpay.component.common.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvaza.unionpay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the items and whether the single empty row is shown.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final int normalViewType = 0;
    protected final int emptyViewType = 1;

    protected List<T> items = new ArrayList<>();

    /**
     * Set once a load gave no items; subclasses then show one EmptyView row.
     */
    protected boolean showEmpty;

    /**
     * Returns the live list, not a copy; callers that change it must notify the adapter.
     */
    public List<T> getData() {
        return items;
    }

    /**
     * Replaces the items; a null or empty list gives the empty row.
     */
    public void setData(List<T> data) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        items = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        showEmpty = items.isEmpty();
        notifyDataSetChanged();
    }

    /**
     * Appends the items, e.g. the next page.
     */
    public void addData(List<T> data) {
        if (data != null) {
            // A null list appends nothing but still refreshes showEmpty and the views.
            items.addAll(data);
        }
        showEmpty = items.isEmpty();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // This counts items only, so it is 0 while showEmpty is set; a subclass that shows the
        // empty row must count it.
        return items.size();
    }

    /**
     * Row of adapter_empty_layout, whose text view is id_adapter_empty_text.
     */
    public static class EmptyView extends RecyclerView.ViewHolder {

        public EmptyView(View itemView) {
            super(itemView);
        }

        public void setEmptyText(String text) {
            ((TextView) itemView.findViewById(R.id.id_adapter_empty_text)).setText(text);
        }
    }
}
