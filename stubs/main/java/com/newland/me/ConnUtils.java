package com.newland.me;

/** Stands in for the Newland SDK's entry point. */
public class ConnUtils {
    public static DeviceManager getDeviceManager() {
        return new DeviceManager();
    }
}
