package com.newland.mtype.conn;

/** Stands in for the Newland SDK's connection parameters; the stand-in reader needs none. */
public class DeviceConnParams {
}
