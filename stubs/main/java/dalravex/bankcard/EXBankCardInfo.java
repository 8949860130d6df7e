// Stand-in for the bank-card OCR SDK's result bean (dalravex.bankcard.EXBankCardInfo).
package dalravex.bankcard;

import android.graphics.Bitmap;

/**
 * A read bank card: number, bank, card name and type, and its images.
 */
public class EXBankCardInfo {
    public String strNumbers;
    public String strBankName;
    public String strCardName;
    public String strCardType;
    public Bitmap bitmap;
    public Bitmap fullImage;
}
