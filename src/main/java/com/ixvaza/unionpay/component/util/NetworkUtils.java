/*
 * Static helpers with no shared state. They read the CHANNEL meta-data value from the app's
 * manifest, check for a connected active network, test whether any runtime permission is still
 * ungranted, and draw a bitmap with rounded corners.
 */
package com.ixvaza.unionpay.component.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * 渠道名：manifest 中 meta-data "CHANNEL"，没有时返回 ""
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application element declares no meta-data. get returns the
            // stored type, for example an Integer for a purely numeric value, so toString gives a
            // string either way.
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager or no active network both leave info null, which gives
        // false.
        return info != null && info.isConnected();
    }

    /**
     * 是否缺少权限：任一权限未授予时返回 true
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // The result is true as soon as one permission is not granted, so true means something is
        // missing. An empty argument list returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 圆角图片，radius 为像素
     */
    public static Bitmap roundBitmap(Bitmap bitmap, float radius) {
        // ARGB_8888 keeps the pixels outside the rounded rectangle transparent.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints source pixels at their own coordinates, so the rounded rectangle acts
        // as a mask over the original image; CLAMP matters only past its edges.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }
}
