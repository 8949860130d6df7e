// Stand-in for the lib_zxing wrapper's ZXingLibrary (com.uuzuche.lib_zxing.activity), not served by any registry.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

/** Keeps the screen density that the scanner's viewfinder is sized with. */
public class ZXingLibrary {

    private static float density;

    /** Records the display density; call once, before a scanner is shown. */
    public static void initDisplayOpinion(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Pixels for dp at the recorded density. */
    public static int dp(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
