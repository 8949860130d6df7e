// Stand-in for JPush's JPushInterface (cn.jpush.android.api), not served by any registry.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Push registration kept on this device only, with no network: init() starts the service, and
 * once it is started setAlias() keeps the alias and answers code 0 on the main thread.
 */
public class JPushInterface {

    /** The broadcast a custom message arrives in, and its text's extra. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    /** Answered by setAlias before init. */
    public static final int ERROR_NOT_INITED = 1;

    private static boolean debugMode;
    private static boolean inited;
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Only sets a flag and ignores context. The real JPush init also starts its push connection.
     */
    public static void init(Context context) {
        inited = true;
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final int code = inited ? 0 : ERROR_NOT_INITED;
        if (code == 0) {
            JPushInterface.alias = alias;
        }
        if (debugMode) {
            Log.d("JPush", "setAlias " + alias + ": " + code);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(code, alias, null));
        }
    }

    /**
     * What the push service does when a custom message for this device's alias comes in: hands it
     * to the app's receiver. Called by whoever plays the server's push (a test).
     */
    public static void onMessage(Context context, String message) {
        context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, message));
    }

    /** The alias last set, for tests. */
    public static String getAlias() {
        return alias;
    }
}
