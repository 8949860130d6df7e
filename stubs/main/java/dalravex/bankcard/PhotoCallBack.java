// Stand-in for the bank-card OCR SDK's photo callback (dalravex.bankcard.PhotoCallBack).
package dalravex.bankcard;

import android.graphics.Bitmap;

public interface PhotoCallBack {
    void onPhotoRecSuccess(EXBankCardInfo info);

    void onPhotoRecFailed(Bitmap bitmap);
}
