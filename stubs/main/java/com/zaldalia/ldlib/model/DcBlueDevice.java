package com.zaldalia.ldlib.model;

/** Stands in for the DL SDK's Bluetooth device description. */
public class DcBlueDevice {
    private final String name;
    private final String address;
    private final String label;
    private final byte[] scanRecord;

    public DcBlueDevice(String name, String address, String label, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.label = label;
        this.scanRecord = scanRecord;
    }
}
