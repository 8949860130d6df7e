// Stand-in for the face SDK's liveness wrapper (com.dravelin.facelivedetection.api.FaceLiveDetectWrapper), over a native engine.
package com.dravelin.facelivedetection.api;

import android.content.Context;
import android.graphics.PointF;

import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facedetectv1small.LiveDetect;

/**
 * Without the native engine every frame reports that no face is seen.
 */
public class FaceLiveDetectWrapper {

    public static class LiveDetectParamStruct {
        public int imageWidth, imageHeight, ProcessMaxFrames, MaxEyeDis;
    }

    public static class RetValueFromAlgo {
        public LiveDetect.THIDMovementLiveState movementLiveState;
        public int faceNum;
    }

    public int liveDetectInit(Context context, LiveDetectParamStruct params, int[] actions) {
        return 0;
    }

    public void liveDetectResetMethod(int[] params) {
    }

    public void liveDetectSetMethod(int[] params) {
    }

    public void liveDetecting(byte[] frame, RetValueFromAlgo result, FaceDetect.THIDFaceRect[] rects, PointF[] points) {
        result.movementLiveState = LiveDetect.THIDMovementLiveState.NoFace;
        result.faceNum = 0;
    }
}
