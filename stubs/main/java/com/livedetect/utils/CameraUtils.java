// Stand-in for the liveness SDK's camera helper (com.livedetect.utils.CameraUtils); the camera is a device.
package com.livedetect.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

/** The front camera, 640x480 preview frames to the callback. */
public final class CameraUtils {

    private static Camera camera;

    private CameraUtils() {
    }

    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static void setHasForbidden(boolean value) {
    }

    public static boolean openCamera(Context context, SurfaceHolder holder) throws Exception {
        stopCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
            }
        }
        camera = Camera.open(id);
        if (camera == null) {
            return false;
        }
        camera.setPreviewDisplay(holder);
        return true;
    }

    public static void startPreView(Context context, Camera.PreviewCallback callback, Handler handler) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        camera.setPreviewCallback(callback);
        camera.startPreview();
    }

    public static void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
