/*
 * Requests a remote signal-strength reading over a BluetoothGatt; Android delivers the value
 * asynchronously to the GATT callback, and setBluetoothGatt must be called first.
 */
package com.melvelia.mposbasesdk.oaf.datahub.aio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Build;

public class GattRSSI implements RSSI {
  private BluetoothGatt mBluetoothGatt;

  public GattRSSI(){
  }

  public void setBluetoothGatt(BluetoothGatt gatt){
    this.mBluetoothGatt = gatt;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) @Override public void getRSSI() {
      this.mBluetoothGatt.readRemoteRssi();
  }
}
