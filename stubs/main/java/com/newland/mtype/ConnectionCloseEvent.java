package com.newland.mtype;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/** Stands in for the Newland SDK's connection-closed event. */
public class ConnectionCloseEvent extends AbstractProcessDeviceEvent {
    public boolean isFailed() {
        return !success;
    }
}
