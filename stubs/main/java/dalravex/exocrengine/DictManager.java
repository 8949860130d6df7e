// Stand-in for the ID-card OCR engine's dictionary loader (dalravex.exocrengine.DictManager).
package dalravex.exocrengine;

import android.app.Activity;

/**
 * The stand-in engine has no recognition dictionary, so it never reports itself initialised.
 */
public final class DictManager {

    private DictManager() {
    }

    public static int InitDict(Activity activity) {
        return -1;
    }

    public static void FinishDict() {
    }

    public static boolean hasInit() {
        return false;
    }
}
