// Stand-in for the face SDK's liveness states (com.dravelin.facedetectv1small.LiveDetect).
package com.dravelin.facedetectv1small;

public class LiveDetect {

    public enum THIDMovementLiveState {
        IsLive, NoFace, NotSingleFace, Bad3DStructure, BadColor, BadContinuity, FaceDetectError,
        BadMovementType, LiveDetectError
    }
}
