/*
 * EventBus subscriber that turns connection events into listener calls. EventBus invokes each
 * onEventMainThread method on the main thread for its matching event type, and each forwards only
 * when a listener has been set.
 */
package com.melvelia.mposbasesdk.dqapiimpl;

import com.melvelia.mposbasesdk.dqapi.BlueToothOperateListener;
import com.melvelia.mposbasesdk.org.scf4a.Event;
import com.melvelia.mposbasesdk.utils.LogUtils;

public class BlueToothAPICallBack {

    private BlueToothOperateListener callback;

    public void onEventMainThread(Event.BTConnected btConnected) {
        LogUtils.debug("{[]}", "Event.BTConnected", new Object[0]);
        if (callback != null) {
            LogUtils.debug("{[]}", "Event.BTConnected1", new Object[0]);
            callback.onReceiveDeviceConnected();
        }

    }

    public void onEventMainThread(Event.BackScanResult backScanResult) {

        if (callback != null) {
            callback.onReceiveDiscoveredDevice(backScanResult.getDevice());
        }
    }

    /**
     * Connecting events are received but produce no listener call.
     */
    public void onEventMainThread(Event.Connecting connecting) {

    }

    /**
     * The disconnect error is only logged; the listener gets no reason.
     */
    public void onEventMainThread(Event.Disconnected disconnected) {
        if (callback != null) {
            LogUtils.debug("{[]}", disconnected.getError());
            callback.onReceiveDeviceDisConnected();
        }
    }

    public void setCallback(BlueToothOperateListener callback) {
        this.callback = callback;
    }

}
