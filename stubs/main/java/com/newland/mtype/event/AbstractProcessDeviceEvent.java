package com.newland.mtype.event;

/** Stands in for the Newland SDK's outcome of a device operation; the stand-in is never cancelled. */
public abstract class AbstractProcessDeviceEvent implements DeviceEvent {
    protected boolean success;
    protected Exception exception;

    public boolean isSuccess() {
        return success;
    }

    public boolean isUserCanceled() {
        return false;
    }

    public Exception getException() {
        return exception;
    }
}
