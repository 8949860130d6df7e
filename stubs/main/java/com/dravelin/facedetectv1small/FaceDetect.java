// Stand-in for the face SDK's face detector (com.dravelin.facedetectv1small.FaceDetect), a native engine.
package com.dravelin.facedetectv1small;

import android.graphics.Rect;

/**
 * Without the native engine no face is found in any frame.
 */
public class FaceDetect {

    public static class THIDFaceRect {
        public int left, top, right, bottom;
    }

    public static class THIDFaceQualityScore {
        public float brightMean, score;
    }

    public int THIDInitFaceDetect() {
        return 0;
    }

    /** Gray = the mean of the colour channels of each ARGB pixel. */
    public void ARGBtoGray(byte[] argb, byte[] gray, int width, int height) {
        if (argb == null) {
            return;
        }
        for (int i = 0; i < width * height && i * 4 + 3 < argb.length && i < gray.length; i++) {
            gray[i] = (byte) (((argb[i * 4 + 1] & 0xff) + (argb[i * 4 + 2] & 0xff) + (argb[i * 4 + 3] & 0xff)) / 3);
        }
    }

    public int THIDFaceDetectVer(int flag, byte[] gray, int width, int height, Rect search, int minSize,
                                 int stride, THIDFaceRect[] faces, int[] faceNum) {
        faceNum[0] = 0;
        return 0;
    }

    public int THIDGetFaceQualityFast(byte[] gray, int[] faceRect, THIDFaceQualityScore score, int width, int height) {
        return 0;
    }
}
