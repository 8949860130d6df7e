package com.ixvaza.unionpay.uikit.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp to pixel conversions for corner radii and view sizes.
 */
public class RoundedCornerUtils {

    /**
     * A corner radius of dp density-independent pixels, in pixels.
     */
    public static float radiusPx(Context context, float dp) {
        // Scales by screen density. Example: 8 dp at density 2.0 (xhdpi) is 16.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * dp in whole pixels, rounded, for layout sizes and margins.
     */
    public static int dpToPx(Context context, float dp) {
        // Rounds half up. Example: 1.25 dp at density 2.0 is 2.5 px, which gives 3.
        return Math.round(radiusPx(context, dp));
    }
}
