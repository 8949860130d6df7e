/*
 * Per-instance click debounce that forwards each accepted click to onSingleClick.
 */
package com.ixvaza.unionpay.component.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：间隔不足 MIN_INTERVAL 的再次点击被忽略
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    public static final long MIN_INTERVAL = 500;

    // So that the first click always passes
    private long lastClick = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A rejected click does not update lastClick. With clicks at 1000, 1300 and 1600 ms, the
        // second is dropped and the third passes because 1600 − 1000 = 600 ≥ 500.
        if (now - lastClick < MIN_INTERVAL) {
            return;
        }
        lastClick = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
