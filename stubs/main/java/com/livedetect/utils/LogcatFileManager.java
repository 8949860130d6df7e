// Stand-in for the liveness SDK's log recorder (com.livedetect.utils.LogcatFileManager).
package com.livedetect.utils;

/** Records nothing: the app never starts it. */
public class LogcatFileManager {

    public void stop() {
    }
}
