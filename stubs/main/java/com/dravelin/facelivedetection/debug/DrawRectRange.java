// Stand-in for the liveness screen's guide frame (com.dravelin.facelivedetection.debug.DrawRectRange).
package com.dravelin.facelivedetection.debug;

import android.content.Context;

import com.dravelin.facedetectv1small.FaceDetect;

/** The frame a face must fit in: the middle of the 480x640 camera image. */
public class DrawRectRange {

    public DrawRectRange(Context context) {
    }

    public FaceDetect.THIDFaceRect getGuidRect() {
        FaceDetect.THIDFaceRect rect = new FaceDetect.THIDFaceRect();
        rect.left = 60;
        rect.top = 120;
        rect.right = 420;
        rect.bottom = 520;
        return rect;
    }
}
