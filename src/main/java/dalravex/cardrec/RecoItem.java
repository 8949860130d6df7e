/*
 * One recognized field of a card: an item id, a keyword that names the field, the recognized text
 * and a rect string that RecCardManager splits into four comma-separated integers. It implements
 * Parcelable so that items can pass between components in an Intent or Bundle.
 */
package dalravex.cardrec;

import android.os.Parcel;
import android.os.Parcelable;

public class RecoItem implements Parcelable {
    public int ItemID;
    public String KeyWord;
    public String OCRText;
    public String rect;

    /**
     * Reads the fields in the same order that writeToParcel writes them. Reordering one side
     * without the other would assign values to the wrong fields.
     */
    private RecoItem(Parcel in) {
        ItemID = in.readInt();
        KeyWord = in.readString();
        OCRText = in.readString();
        rect = in.readString();
    }

    public RecoItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(ItemID);
        dest.writeString(KeyWord);
        dest.writeString(OCRText);
        dest.writeString(rect);

    }

    /**
     * Android finds this public static CREATOR field when it rebuilds RecoItem objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<RecoItem> CREATOR = new Parcelable.Creator<RecoItem>() {
        public RecoItem createFromParcel(Parcel in) {

            return new RecoItem(in);
        }

        public RecoItem[] newArray(int size) {

            return new RecoItem[size];
        }

    };

}
