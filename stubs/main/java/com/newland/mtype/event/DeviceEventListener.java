package com.newland.mtype.event;

import android.os.Handler;

/** Stands in for the Newland SDK's event listener; the stand-in calls it on the caller's thread. */
public interface DeviceEventListener<T extends DeviceEvent> {
    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}
