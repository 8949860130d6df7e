package com.ixvaza.unionpay.component.common.base.presenter;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

/**
 * Base of the presenters; the screen registers it with lifecycle.addObserver.
 */
public abstract class BasePresenter<V> implements LifecycleObserver {

    /**
     * Receives every lifecycle event of the screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    public void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event) {
    }
}
