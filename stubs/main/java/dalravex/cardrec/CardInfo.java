// Stand-in for the ID-card OCR SDK's scan result (dalravex.cardrec.CardInfo).
package dalravex.cardrec;

import android.graphics.Bitmap;

/**
 * A scanned card: page 1 front, 2 back; its items (keyword and text) and images.
 */
public class CardInfo {
    public int pageType;
    public RecoItem[] itemArray = new RecoItem[0];
    public Bitmap cardImg;
    public Bitmap kernelImg;
    public boolean hasShadow;
}
