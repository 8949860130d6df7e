/*
 * Receives BluetoothController scan results: the growing match list, then the final list.
 */
package com.ixvaza.unionpay.kernel.device.scan;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface BluetoothScanListener {
    void onDevicesFound(List<BluetoothDevice> devices);

    void onDiscoveryFinished(boolean isAutoFlag, List<BluetoothDevice> devices);
}
