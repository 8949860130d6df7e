/*
 * Emptiness check that hands off to ValidateUtils.isEmpty2, so whitespace-only strings count as
 * empty.
 */
package com.ixvaza.unionpay.component.util;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * 列表或字符串为空（null 也算空），同 ValidateUtils.isEmpty2
     */
    public static boolean isEmpty(Object value) {
        return ValidateUtils.isEmpty2(value);
    }
}
