package com.newland.mtype.event;

/** Stands in for the Newland SDK's device event. */
public interface DeviceEvent {
}
