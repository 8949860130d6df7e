package com.zaldalia.ldlib.inter.b;

import com.zaldalia.ldlib.model.DcBlueDevice;

import java.util.Map;

/**
 * Stands in for the DL SDK's (obfuscated) reader listener; DlReader raises it.
 * Its members are those DcSwipeCallback overrides; their original names are in its log lines.
 */
public abstract class b {
    /** Device list refresh. */
    public abstract void a(DcBlueDevice dcBlueDevice);

    /** PIN block. */
    public abstract void a(String s);

    /** Card read. */
    public abstract void b(Map<String, String> map);

    /** Scanning. */
    public abstract void a();

    /** Working key imported or not. */
    public abstract void b(boolean result);

    /** Connection failed. */
    public abstract void d();

    /** Disconnected. */
    public abstract void e();

    /** Scan stopped. */
    public abstract void b();

    public abstract void a(int i, String s);

    /** Main key imported or not. */
    public abstract void a(boolean result);

    /** MAC. */
    public abstract void b(String s);

    /** Device info: "KSN". */
    public abstract void a(Map<String, String> map);

    /** Connected. */
    public abstract void c();

    /** Waiting for the card. */
    public abstract void g();

    /** Cancelled. */
    public abstract void h();
}
