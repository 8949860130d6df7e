// Stand-in for the ID-card OCR SDK's decode-loop handler (dalravex.cardrec.CaptureActivityHandler).
package dalravex.cardrec;

import android.os.Handler;

/**
 * The decode loop would feed preview frames to the native engine; the stand-in engine has none,
 * so no frame is decoded and the handler only holds the camera's focus and shutter calls.
 */
public final class CaptureActivityHandler extends Handler {

    public CaptureActivityHandler(CaptureActivity activity) {
    }

    public void quitSynchronously() {
        removeCallbacksAndMessages(null);
    }

    public void restartAutoFocus() {
    }

    public void takePicture() {
    }
}
