// Stand-in for the face SDK's light meter (com.dravelin.facedetectv1small.IllumineDetect).
package com.dravelin.facedetectv1small;

/**
 * Mean and variance of the gray image; the share of pixels above 250 and below 5.
 */
public class IllumineDetect {

    public int THIDIllumineDetect(byte[] gray, int width, int height, float[] mean, float[] variance,
                                  float[] overExposure, float[] underExposure) {
        int n = Math.min(gray.length, width * height);
        double sum = 0, squares = 0;
        int over = 0, under = 0;
        for (int i = 0; i < n; i++) {
            int v = gray[i] & 0xff;
            sum += v;
            squares += v * v;
            over += v > 250 ? 1 : 0;
            under += v < 5 ? 1 : 0;
        }
        n = Math.max(n, 1);
        mean[0] = (float) (sum / n);
        variance[0] = (float) (squares / n - mean[0] * mean[0]);
        overExposure[0] = (float) over / n;
        underExposure[0] = (float) under / n;
        return 0;
    }
}
