// Stand-in for the ID-card OCR SDK's photo callback (dalravex.engine.PhotoCallBack).
package dalravex.engine;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;

public interface PhotoCallBack {
    void onPhotoRecSuccess(CardInfo info);

    void onPhotoRecParticularSuccess(Parcelable info);

    void onPhotoRecFailed(Bitmap bitmap);
}
