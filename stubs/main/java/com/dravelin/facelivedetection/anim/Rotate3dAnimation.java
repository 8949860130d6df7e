// Stand-in for the liveness screen's flip animation (com.dravelin.facelivedetection.anim.Rotate3dAnimation).
package com.dravelin.facelivedetection.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Turns a view about its vertical axis from one angle to another. */
public class Rotate3dAnimation extends Animation {

    private final float from, to, centerX, centerY, depth;
    private final boolean reverse;
    private final Camera camera = new Camera();

    public Rotate3dAnimation(float from, float to, float centerX, float centerY, float depth, boolean reverse) {
        this.from = from;
        this.to = to;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    protected void applyTransformation(float time, Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0, 0, reverse ? depth * time : depth * (1 - time));
        camera.rotateY(from + (to - from) * time);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
