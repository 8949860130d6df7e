package com.ixvaza.unionpay.component.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities; BaseActivity adds itself on create and removes itself on destroy.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every live activity, e.g. when the user leaves the app.
     */
    public void finishAll() {
        // Loops over a copy, so removals made while finishing cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // finish returns before onDestroy, so the later remove calls find an empty list.
        activities.clear();
    }
}
