// Stand-in for the ID-card OCR engine's JNI class (dalravex.exocrengine.DALRAVEXEngine), a native library.
package dalravex.exocrengine;

import java.nio.charset.StandardCharsets;

/**
 * No native engine here: it holds no licence, so its version carries the epoch as expiry date,
 * which CaptureActivity.checkVersion never accepts.
 */
public final class DALRAVEXEngine {

    private static final byte[] VERSION = "stand-in;EXPR:1970-01-01\0".getBytes(StandardCharsets.US_ASCII);

    private DALRAVEXEngine() {
    }

    public static int nativeGetVersion(byte[] out) {
        System.arraycopy(VERSION, 0, out, 0, Math.min(VERSION.length, out.length));
        return 0;
    }

    public static int nativeSetExtractImageMode(int mode) {
        return 0;
    }
}
