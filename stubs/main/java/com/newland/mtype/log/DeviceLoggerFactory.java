package com.newland.mtype.log;

/** Stands in for the Newland SDK's logger factory. */
public class DeviceLoggerFactory {
    public static DeviceLogger getLogger(Class<?> owner) {
        return new DeviceLogger(owner.getSimpleName());
    }
}
