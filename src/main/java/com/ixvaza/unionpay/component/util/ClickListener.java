/*
 * Lets subclasses implement onViewClick, which receives only the clicks that pass the debounce in
 * DebouncedClickListener.
 */
package com.ixvaza.unionpay.component.util;

import android.view.View;

/**
 * 防重复点击，回调 onViewClick
 */
public abstract class ClickListener extends DebouncedClickListener {

    @Override
    public final void onSingleClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
