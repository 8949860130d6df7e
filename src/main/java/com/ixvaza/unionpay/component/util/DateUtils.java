/*
 * Builds Locale.CHINA SimpleDateFormat instances, either for the fixed server timestamp pattern or
 * for a pattern the caller gives.
 */
package com.ixvaza.unionpay.component.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    /**
     * 服务端日期格式（如会员到期时间 vipStatus）
     */
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * Returns a new instance per call, so callers never share one; SimpleDateFormat is not
     * thread-safe.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(SERVER_PATTERN, Locale.CHINA);
    }

    /**
     * 按 pattern 格式化，date 为 null 时返回 null
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
