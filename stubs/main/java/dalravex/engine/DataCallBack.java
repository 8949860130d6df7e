// Stand-in for the ID-card OCR SDK's scan callback (dalravex.engine.DataCallBack).
package dalravex.engine;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;
import dalravex.cardrec.Status;

public interface DataCallBack {
    void onRecSuccess(Status status, CardInfo info);

    void onRecParticularSuccess(Status status, Parcelable info);

    void onRecCanceled(Status status);

    void onRecFailed(Status status, Bitmap bitmap);

    void onCameraDenied();
}
