/*
 * Exposes a process-wide singleton that initialises and releases the recognition dictionaries
 * through DictManager and reports the native kernel version and a fixed SDK version string.
 * initEngine has to run before recognition and finishEngine frees that memory again.
 */
package dalravex.engine;

import android.app.Activity;

import dalravex.exocrengine.DictManager;
import dalravex.exocrengine.DALRAVEXEngine;

import java.io.UnsupportedEncodingException;

/*
此类封装了引擎的初始化、释放和版本信息
 */
public class EngineManager {

    private EngineManager() {

    }

    public static EngineManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * 初始化SDK
     */
    public void initEngine(Activity context) {
        DictManager.InitDict(context);
    }

    // 释放引擎内存
    public void finishEngine() {
        DictManager.FinishDict();
    }

    /**
     * 获取内核版本,获取失败时返回空字符串
     */
    public String getKernelVersion() {
        String str = "";
        byte[] mVer = new byte[128];
        // Only a zero return from the native call decodes the 128-byte buffer as GB2312. Any other
        // return, or a missing charset, yields the empty string.
        if (DALRAVEXEngine.nativeGetVersion(mVer) == 0) {
            try {
                str = new String(mVer, "GB2312");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }


    /**
     * 获取SDK版本号
     */
    public String getSDKVersion() {
        return "4.0";
    }

    /**
     * The holder class is loaded, and INSTANCE built, on the first getInstance call, and JVM class
     * initialisation makes it happen once.
     */
    private static class LazyHolder {
        private static EngineManager INSTANCE = new EngineManager();
    }
}
