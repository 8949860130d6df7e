/*
 * Scans for classic Bluetooth devices and reports those whose names match known reader models. The
 * constructor registers a broadcast receiver; startDiscovery creates the result list and starts
 * the adapter's scan; each found device is filtered by name prefix, a "-LE" exclusion and, in the
 * production environment, the caller's filter substrings. Matches are added to one list that is
 * passed to the listener after each addition and again when discovery finishes. release must be
 * called to stop scanning and unregister the receiver.
 */
package com.ixvaza.unionpay.kernel.device.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvaza.unionpay.component.common.NetConfig;

import java.util.ArrayList;
import java.util.List;

public class BluetoothController {

    private final String tag = "BTController";
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Null until startDiscovery runs, and the receiver dereferences it, so scanning must start
     * through startDiscovery.
     */
    private List<BluetoothDevice> foundDevices = null;

    private BluetoothScanListener listener = null;
    private BluetoothDevice device = null;
    private BluetoothSocket socket = null;

    private Context context = null;
    /**
     * A device name must start with one of these to be reported.
     */
    private String[] modelPrefixes = new String[]{"JHL", "M2", "N58", "AF", "DL", "MP","UM"};

    private List<String> filters = new ArrayList<>();

    /**
     * @param filters  过滤
     */
    public BluetoothController(Context context, List<String> filters, BluetoothScanListener listener) {
        this.context = context;
        this.listener = listener;
        this.filters = filters;
        // The receiver field is initialised before the constructor body runs, so it is non-null
        // here.
        registerReceivers(receiver);
    }

    public void startDiscovery() {
        // A fresh list per scan drops earlier results.
        foundDevices = new ArrayList<>();
        adapter.startDiscovery();
    }

    public void registerReceivers(BroadcastReceiver receiver) {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(BluetoothDevice.ACTION_FOUND);
        // Bond, scan-mode and adapter-state actions are received too, but the receiver ignores
        // them.
        ifilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        ifilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        ifilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        ifilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, ifilter);
    }

    public void cancelDiscovery() {
        adapter.cancelDiscovery();
    }

    public void release() {
        adapter.cancelDiscovery();
        context.unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context cont, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) { // 发现设备
                BluetoothDevice tempDeivce = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices already in the list are skipped.
                if (tempDeivce != null && !foundDevices.contains(tempDeivce)) {

                    for (int i = 0; i < modelPrefixes.length; i++) {//防止01,01-LE出现
                        if (tempDeivce.getName() != null) {
                            System.out.println("BTController-----" + tempDeivce.getName());
                            if (tempDeivce.getName().startsWith(modelPrefixes[i])) {
                                // In production with filters, a name such as "M2-1234" is kept for
                                // filter "1234", while "M2-1234-LE" is dropped; with no filters or
                                // outside production only the prefix and "-LE" checks apply.
                                if (NetConfig.environment == NetConfig.Environment.PRODUCT) {//是正式环境
                                    if (filters != null && filters.size() > 0) {
                                        for (String filter : filters) {
                                            if (!tempDeivce.getName().contains("-LE")) {
                                                if (tempDeivce.getName().contains(filter)) {
                                                    foundDevices.add(tempDeivce);
                                                    // The listener gets the same growing list on every
                                                    // addition.
                                                    listener.onDevicesFound(foundDevices);
                                                }
                                            }
                                        }
                                    } else {
                                        if (!tempDeivce.getName().contains("-LE")) {
                                            foundDevices.add(tempDeivce);
                                            listener.onDevicesFound(foundDevices);
                                        }
                                    }
                                } else//测试环境下
                                {
                                    if (!tempDeivce.getName().contains("-LE")) {
                                        foundDevices.add(tempDeivce);
                                        listener.onDevicesFound(foundDevices);
                                    }
                                }
                            }
                        }
                    }

                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // 设备发现完毕
                listener.onDiscoveryFinished(true, foundDevices);
            }
        }
    };
}
