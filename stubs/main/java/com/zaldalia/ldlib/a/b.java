package com.zaldalia.ldlib.a;

import android.util.Log;

/** Stands in for the DL SDK's (obfuscated) logger. */
public class b {
    public static void b(String msg) {
        Log.d("ldlib", msg);
    }
}
