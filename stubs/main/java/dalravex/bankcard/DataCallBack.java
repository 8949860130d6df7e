// Stand-in for the bank-card OCR SDK's scan callback (dalravex.bankcard.DataCallBack).
package dalravex.bankcard;

import android.graphics.Bitmap;

public interface DataCallBack {
    void onRecSuccess(int type, EXBankCardInfo info);

    void onRecFailed(int reason, Bitmap bitmap);

    void onRecCanceled(int type);

    void onCameraDenied();
}
