/*
 * Builds the plain string that gets signed. It skips the sign field itself and any null or empty
 * value, and joins the rest in ascending key order.
 */
package com.ixvaza.unionpay.component.util.encrypt;

import java.util.Map;
import java.util.TreeMap;

public final class SignContentUtils {

    private SignContentUtils() {
    }

    /**
     * 待签名串：除 sign 外的非空字段按键名升序拼成 k1=v1&k2=v2
     */
    public static String buildContent(Map<String, Object> fields) {
        if (fields == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys in natural string order, so a null key would throw. For example,
        // {b=2, a=1, sign=x, c=""} gives "a=1&b=2".
        for (Map.Entry<String, Object> entry : new TreeMap<>(fields).entrySet()) {
            Object value = entry.getValue();
            if ("sign".equals(entry.getKey()) || value == null || value.toString().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }
}
