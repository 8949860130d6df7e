/*
 * init makes a new Device and ignores its arguments; connect and disconnect only set a flag.
 */
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

/** Stands in for the Newland SDK's device manager; its device is a stand-in reader. */
public class DeviceManager {
    private Device device;
    private boolean connected;

    public void init(Context context, String driverName, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
        device = new Device();
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public void destroy() {
        device = null;
    }

    public boolean isConnected() {
        return connected;
    }

    public Device getDevice() {
        return device;
    }
}
