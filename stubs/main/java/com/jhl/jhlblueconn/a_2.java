package com.jhl.jhlblueconn;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stands in for the JHL SDK's (obfuscated) reader callback; JhlReader raises it.
 * Its members are those BluetoothSwipeCallback implements.
 */
public interface a_2 {
    void a(Boolean isScanFinished, String musgExplain);

    void a();

    void a(ArrayList<BluetoothIBridgeDevice> arrayList);

    void b();

    /** Working keys loaded or not. */
    void b(Boolean boo);

    void b(String sn);

    /** Device info: "SN". */
    void a(Map<String, String> device);

    /** Card read: SzEntryMode, Downgrad, PAN, Encrytrack2/3, ExpireDate, PanSeqNo, Track55. */
    void b(Map map);

    void c(String pinblock);

    /** Connected. */
    void c();

    /** Connection failed. */
    void d();

    void a(String mac);

    /** Disconnected. */
    void e();

    void f();

    void g();

    /** Waiting for the card. */
    void h();

    /** Chip card inserted. */
    void i();

    void a(int errorCode, String desc);

    void a(Boolean isSuccess);
}
