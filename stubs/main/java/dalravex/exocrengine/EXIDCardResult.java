// Stand-in for the ID-card OCR SDK's result bean (dalravex.exocrengine.EXIDCardResult).
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields of an ID card, front (type 1) or back (type 2), and where each was found.
 */
public class EXIDCardResult implements Parcelable {
    public int type;
    public boolean isComplete;
    public String name, sex, nation, birth, address, cardnum, office, validdate;
    public Rect rtName, rtSex, rtNation, rtAddress, rtIDNum, rtFace, rtOffice, rtValid;
    public Bitmap stdCardIm, kernelImg;

    public void setBitmap(Bitmap card, Bitmap kernel) {
        stdCardIm = card;
        kernelImg = kernel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(cardnum);
        dest.writeString(validdate);
    }
}
