// Stand-in for the ID-card OCR SDK's photo recogniser (dalravex.cardrec.QuadPhoto), which runs the native engine.
package dalravex.cardrec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Without the native engine no photo is recognised: every call answers null.
 */
public class QuadPhoto {

    private final Activity activity;

    public QuadPhoto(Activity activity) {
        this.activity = activity;
    }

    public static CardInfo photoRec(Bitmap bitmap, RecCardManager.cardType type) {
        return null;
    }

    public void openPhoto() {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0x1002);
    }

    public CardInfo photoRec(Intent data) {
        return null;
    }
}
