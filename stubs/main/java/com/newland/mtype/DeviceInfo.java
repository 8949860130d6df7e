package com.newland.mtype;

/** Stands in for the Newland SDK's device info: the stand-in reader's serial. */
public class DeviceInfo {
    private final String csn;

    public DeviceInfo(String csn) {
        this.csn = csn;
    }

    public String getCSN() {
        return csn;
    }
}
