// Stand-in for the face SDK's JNI liveness process (com.dravelin.FaceSDK.FaceLiveDetect), a native engine.
package com.dravelin.FaceSDK;

public final class FaceLiveDetect {

    private FaceLiveDetect() {
    }

    /** No native engine: the frame yields no result (result[2] stays 0). */
    public static int jniLiveDetectProcess(byte[] gray, int[] result) {
        return -1;
    }
}
