/*
 * Turns Bluetooth connect, disconnect and scan requests into events posted on the default
 * EventBus, and reads the connected state from ConnSession. Results come back through one static
 * BlueToothAPICallBack shared by all instances, which the constructor creates once and registers.
 * setCallback either sets the listener on that subscriber or, given null, unregisters it.
 */
package com.melvelia.mposbasesdk.dqapiimpl;

import com.melvelia.mposbasesdk.dqapi.BlueToothOperateInterface;
import com.melvelia.mposbasesdk.dqapi.BlueToothOperateListener;
import com.melvelia.mposbasesdk.org.scf4a.ConnSession;
import com.melvelia.mposbasesdk.org.scf4a.Event;
import com.melvelia.mposbasesdk.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class BlueToothAPI implements BlueToothOperateInterface {

    /**
     * Static and shared, so setCallback on any instance replaces the listener seen by every
     * instance.
     */
    private static BlueToothAPICallBack blueToothAPICallBack;

    public BlueToothAPI() {

        if (blueToothAPICallBack == null) {
            blueToothAPICallBack = new BlueToothAPICallBack();
        }
        // The isRegistered check is needed because greenrobot EventBus throws if the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(blueToothAPICallBack)) {

            EventBus.getDefault().register(blueToothAPICallBack);
        }
    }

    public static void unRegister() {

        EventBus.getDefault().unregister(blueToothAPICallBack);
    }

    @Override
    public boolean requestBlueToothConnectedState() {

        return ConnSession.getInstance().isConnected();
    }

    @Override
    public void requestConnectBlueTooth(Event.ConnectType type, String address, Event.ConnectMachine machine) {

        // BLE posts a BLE Connect with the flag true; SPP and every other type post an SPP Connect
        // with false. machine plays no part in the event.
        if (Event.ConnectType.BLE == type) {
            EventBus.getDefault().post(
                    new Event.Connect(address, Event.ConnectType.BLE, true));
        } else if (Event.ConnectType.SPP == type) {
            LogUtils.debug("connnect...");
            EventBus.getDefault().post(
                    new Event.Connect(address, Event.ConnectType.SPP, false));
        } else {
            EventBus.getDefault().post(
                    new Event.Connect(address, Event.ConnectType.SPP, false));
        }
    }

    @Override
    public void requestDisConnectBlueTooth(Event.ConnectType type) {

        // Types other than BLE and SPP post nothing.
        if (Event.ConnectType.BLE == type) {
            EventBus.getDefault().post(
                    new Event.DisConnect(Event.ConnectType.BLE));
        } else if (Event.ConnectType.SPP == type) {
            EventBus.getDefault().post(
                    new Event.DisConnect(Event.ConnectType.SPP));
        }
    }

    @Override
    public void requestStartScannerBlueTooth() {

        EventBus.getDefault().post(new Event.StartScanner());
    }

    @Override
    public void requestStopScannerBlueTooth() {

        EventBus.getDefault().post(new Event.StopScanner());
    }

    /**
     * With null the subscriber is unregistered but keeps its previous listener, so a later
     * constructor call re-registers it with that old listener.
     */
    public void setCallback(BlueToothOperateListener callback) {
        if (callback == null) {
            unRegister();
        } else {
            blueToothAPICallBack.setCallback(callback);
            if (!EventBus.getDefault().isRegistered(blueToothAPICallBack)) {
                EventBus.getDefault().register(blueToothAPICallBack);
            }
        }
    }
}
