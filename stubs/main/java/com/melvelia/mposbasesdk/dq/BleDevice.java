package com.melvelia.mposbasesdk.dq;

/** Stands in for the DQ SDK's scanned device; the stand-in reader reports no scans. */
public class BleDevice {
}
