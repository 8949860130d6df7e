/*
 * Receives scan and connection state codes, each paired with the device concerned.
 */
package com.zenrebex.pos.library.inter;

public interface DeviceStateListener {
    void onScanState(int stateCode, AFDevice device);

    void onConnectionState(int stateCode, AFDevice device);
}
