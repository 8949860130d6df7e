/*
 * Alias that returns a new server-format SimpleDateFormat from DateUtils on each call, so no
 * instance is shared.
 */
package com.ixvaza.unionpay.component.util;

import java.text.SimpleDateFormat;

public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * 服务端日期格式，同 DateUtils.getDateFormat
     */
    public static SimpleDateFormat getSimpDataFormat() {
        return DateUtils.getDateFormat();
    }
}
