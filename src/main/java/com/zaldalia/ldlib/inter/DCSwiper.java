/*
 * Implements DlPosManager by forwarding each call to a DCSwiperCtrl built in the constructor, so
 * interface names map onto differently named controller calls, such as setMode to startSwipeByType
 * and reset to queryDeviceState. getInstance keeps one lazily created shared object in a volatile
 * static field.
 */
package com.zaldalia.ldlib.inter;

import android.content.Context;

import com.zaldalia.ldlib.inter.api.DlPosManager;
import com.zaldalia.ldlib.inter.api.SwipeListener;

public class DCSwiper implements DlPosManager {
    public DCSwiperCtrl ctrl;
    public static volatile DlPosManager instance;

    public DCSwiper(Context context) {
        ctrl = new DCSwiperCtrl(context);
    }

    /**
     * Double-checked locking: the unlocked test skips the lock once the object exists, and the
     * test inside the lock stops two threads that both saw null from each building one. Only the
     * first call's context is used.
     */
    public static DlPosManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DCSwiper.class) {
                if (null == instance)
                    instance = new DCSwiper(context);
            }
        }
        return instance;
    }

    @Override
    public void setMode(int type) {
        ctrl.startSwipeByType(type);
    }

    @Override
    public void startCommand(int type, String state, long timeout) {
        ctrl.startSwipe(type, state, timeout);
    }

    @Override
    public void startTransaction(SwipeListener listener) {
        // Only registers the listener with the controller; nothing is sent to the device here.
        ctrl.setSwipeListener(listener);
    }

    @Override
    public void sendData(String data, long timeout) {
        ctrl.connectDevice(data, timeout);
    }

    @Override
    public void sendParams(String type, String state, String terminalTime) {
        ctrl.queryDeviceInfo(type, state, terminalTime);
    }

    @Override
    public void sendBytes(byte[] data) {
        ctrl.queryDeviceInfoByData(data);
    }

    @Override
    public boolean isReady() {
        return ctrl.isConnected();
    }

    @Override
    public void stop() {
        ctrl.disconnectDevice();
    }

    @Override
    public void reset() {
        ctrl.queryDeviceState();
    }
}
