// Stand-in for the ID-card OCR SDK's logger (dalravex.cardrec.DebugLog).
package dalravex.cardrec;

import android.util.Log;

public final class DebugLog {

    private DebugLog() {
    }

    public static void d(String message) {
        Log.d("cardrec", message);
    }

    public static void i(String message) {
        Log.i("cardrec", message);
    }
}
