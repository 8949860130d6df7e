// Stand-in for the liveness SDK's file helpers (com.livedetect.utils.FileUtils).
package com.livedetect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dravelin.facedetectv1small.FaceDetect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of the liveness check: saved under the cache folder as numbered JPEGs; each saved
 * path is added to getPicPath(). Resources are looked up by type and name in the app's package.
 */
public final class FileUtils {

    /** Told when a picture saved in the background is written. */
    public abstract static class FileCallback {
        public abstract void onResult();
    }

    private static Context context;
    private static int saveBitmapIndex;
    private static int tmpIndex;
    private static final List<String> picPaths = new ArrayList<>();

    private FileUtils() {
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    /** A null context (the screen closing) keeps the application's. */
    public static void setmContext(Context c) {
        if (c != null) {
            context = c.getApplicationContext();
        }
    }

    public static int getResIdByTypeAndName(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getSdcardPath() {
        return android.os.Environment.getExternalStorageDirectory().getPath();
    }

    public static String getCachePath() {
        return context.getCacheDir().getPath() + "/livedetect";
    }

    public static String getBestPicPathForSdcard() {
        return getCachePath() + File.separator + "best.jpg";
    }

    public static List<String> getPicPath() {
        return picPaths;
    }

    public static void setmSaveBitmapIndex(int index) {
        saveBitmapIndex = index;
    }

    public static void setTmpIndex(int index) {
        tmpIndex = index;
    }

    public static byte[] getByteForUVCYuvtoRgb() {
        return new byte[480 * 640 * 4];
    }

    public static boolean saveImageByByteAndPath(byte[] bytes, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void saveActionPic(byte[] jpeg) {
        String path = getCachePath() + File.separator + "action_" + (tmpIndex++) + ".jpg";
        if (saveImageByByteAndPath(jpeg, path)) {
            picPaths.add(path);
        }
    }

    public static void savePicByBlur(byte[] jpeg, FileCallback callback) {
        String path = getCachePath() + File.separator + (saveBitmapIndex++) + ".jpg";
        if (saveImageByByteAndPath(jpeg, path)) {
            picPaths.add(path);
        }
        if (callback != null) {
            callback.onResult();
        }
    }

    public static boolean savePicBySizeAndPath(Bitmap bitmap, int quality, String path) {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean bitmapToJpeg(Bitmap bitmap, String path) {
        return savePicBySizeAndPath(bitmap, 90, path);
    }

    public static byte[] imageToByte(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static Bitmap getBitmapByPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmapByPathAndScale(String path, int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, scale);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getBitmapByBytesAndScale(byte[] bytes, int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, scale);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** The face's part of the picture; null when the rectangle lies outside it. */
    public static Bitmap getCutImage(String path, FaceDetect.THIDFaceRect rect) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || rect.left < 0 || rect.top < 0 || rect.right > bitmap.getWidth()
                || rect.bottom > bitmap.getHeight() || rect.right <= rect.left || rect.bottom <= rect.top) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

    /** Writes the title onto the picture at the position given as {x, y}. */
    public static boolean addWatermark(String path, String outPath, String title, int[] position) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return false;
        }
        Bitmap marked = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        new Canvas(marked).drawText(title, position.length > 0 ? position[0] : 0, position.length > 1 ? position[1] : 24, paint);
        return savePicBySizeAndPath(marked, 90, outPath == null ? path : outPath);
    }

    /** Deletes the named file of the folder, or every file in it when name is null. */
    public static void deleteFile(String dir, String name) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && (name == null || name.equals(file.getName()))) {
                file.delete();
            }
        }
    }
}
