// Stand-in for the liveness SDK's time helpers (com.livedetect.utils.TimeUtils).
package com.livedetect.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() {
    }

    /** The current time: style 1 a date, otherwise date and time for file names. */
    public static String getDateFormat(int style) {
        return new SimpleDateFormat(style == 1 ? "yyyy-MM-dd" : "yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
