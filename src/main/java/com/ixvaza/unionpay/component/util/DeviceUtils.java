/*
 * Reads the device IMEI and returns an empty string when the phone-state permission is missing or
 * the system returns nothing.
 */
package com.ixvaza.unionpay.component.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * IMEI；无权限或系统不给时返回 ""
     */
    public static String getImei(Context context) {
        // This check comes first because getDeviceId throws SecurityException without
        // READ_PHONE_STATE.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
