// Stand-in for the bank-card OCR SDK's photo recogniser (dalravex.bankcard.BankPhoto), which runs the native engine.
package dalravex.bankcard;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Without the native engine no photo is recognised.
 */
public class BankPhoto {

    public BankPhoto(Context context) {
    }

    public EXBankCardInfo photoRec(Bitmap bitmap) {
        return null;
    }
}
