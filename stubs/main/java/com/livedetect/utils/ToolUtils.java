// Stand-in for the liveness SDK's camera and settings helper (com.livedetect.utils.ToolUtils).
package com.livedetect.utils;

import android.hardware.Camera;

public final class ToolUtils {

    private static final ToolUtils instance = new ToolUtils();

    private ToolUtils() {
    }

    public static ToolUtils getInstance() {
        return instance;
    }

    public void setAnctionNom(int number) {
    }

    public static boolean hasFrontFacingCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static boolean hasBackFacingCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static boolean hasCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }
}
