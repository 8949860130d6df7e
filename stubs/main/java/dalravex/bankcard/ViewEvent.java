// Stand-in for the bank-card OCR SDK's custom-view callback (dalravex.bankcard.ViewEvent).
package dalravex.bankcard;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface ViewEvent {
    void invalideView(int status);

    Rect getRectByOrientation(int orientation);

    void onBankCardDetected(EXBankCardInfo info);

    void onLightChanged(float lux);

    void onBack();

    void onTimeOut(Bitmap bitmap);

    void onCameraDenied();
}
