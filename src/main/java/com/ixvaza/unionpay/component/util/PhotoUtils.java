/*
 * Launches the camera app to take a photo into a given location. takePhoto creates the folder and
 * builds the target URI, then takePicture sends the capture intent; the result arrives in the
 * activity's onActivityResult under the given request code.
 */
package com.ixvaza.unionpay.component.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class PhotoUtils {

    private static final String AUTHORITY = "com.ixvaza.unionpay.FileProvider";

    private PhotoUtils() {
    }

    /**
     * 拍照，照片写入 dir/fileName（目录不存在时创建）
     */
    public static void takePhoto(Activity activity, String dir, String fileName, int requestCode) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, AUTHORITY, file) : Uri.fromFile(file);
        takePicture(activity, uri, requestCode);
    }

    /**
     * 拍照，照片写入 output
     */
    public static void takePicture(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app read and write the content URI so it can store the photo there.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
