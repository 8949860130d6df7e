// Stand-in for the liveness SDK's storage check (com.livedetect.utils.SdUtils).
package com.livedetect.utils;

import android.os.Environment;

public final class SdUtils {

    private SdUtils() {
    }

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
