package com.ixvaza.unionpay.component.common.listener;

import android.view.View;

/**
 * Row click of a list adapter. Java, so implementers may declare the view nullable or not.
 */
public interface OnItemClickListener<T> {

    void onItemClick(View view, int position, T item);
}
