// Stand-in for the face SDK's picture-quality key (com.dravelin.FaceSDK.FaceQualityScoreCompare).
package com.dravelin.FaceSDK;

import com.dravelin.facedetectv1small.FaceDetect;

/** Orders pictures by face quality, best first. */
public class FaceQualityScoreCompare implements Comparable<FaceQualityScoreCompare> {

    public final FaceDetect.THIDFaceQualityScore score;

    public FaceQualityScoreCompare(FaceDetect.THIDFaceQualityScore score) {
        this.score = score;
    }

    @Override
    public int compareTo(FaceQualityScoreCompare other) {
        return Float.compare(other.score.score, score.score);
    }
}
