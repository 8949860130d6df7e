package com.jhl.bluetooth.ibridge;

/** Stands in for the JHL SDK's scanned device; the stand-in reader reports no scans. */
public class BluetoothIBridgeDevice {
}
