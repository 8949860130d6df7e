package com.ixvaza.unionpay.component;

import android.content.Context;

/**
 * Holds the application context, set once from Appli.onCreate.
 */
public final class AppContext {

    private static Context context;

    private AppContext() {
    }

    public static void set(Context appContext) {
        // Pass the application context; an activity stored here would outlive its screen.
        context = appContext;
    }

    /**
     * Null until set is called.
     */
    public static Context getContext() {
        return context;
    }
}
