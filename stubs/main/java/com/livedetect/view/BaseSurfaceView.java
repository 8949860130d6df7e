// Stand-in for the liveness SDK's action-prompt animation view (com.livedetect.view.BaseSurfaceView).
package com.livedetect.view;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Shows the prompt animation of a liveness step; the stand-in has no animations, it only keeps
 * the status of the last one asked for.
 */
public class BaseSurfaceView extends SurfaceView {

    public interface BaseSurfaceViewCallback {
    }

    public interface ActionCompletionCallback {
        void onActionCompletion();
    }

    public interface FaceInCompletionCallback {
        void onFaceInCompletion();
    }

    public interface FailCompletionCallback {
        void onFailCompletionCallback();
    }

    public interface NextOneCompletionCallback {
        void onNextOneCompletion();
    }

    public interface PassCompletionCallback {
        void onPassCompletionCallback();
    }

    private int status;

    public BaseSurfaceView(Context context, BaseSurfaceViewCallback callback) {
        super(context);
    }

    public void play(int animation, int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void stop() {
    }

    public void setActionCompletionCallback(ActionCompletionCallback callback) {
    }

    public void setFaceInCompletionCallback(FaceInCompletionCallback callback) {
    }

    public void setFailCompletionCallback(FailCompletionCallback callback) {
    }

    public void setNextOneCompletionCallback(NextOneCompletionCallback callback) {
    }

    public void setPassCompletionCallback(PassCompletionCallback callback) {
    }
}
