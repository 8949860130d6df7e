/*
 * Encodes bytes, or text as UTF-8, to uppercase hex with two characters per byte, and parses
 * decimal strings leniently to 0 on failure.
 */
package com.ixvaza.unionpay.component.util;

import java.nio.charset.Charset;

public final class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    /**
     * 字节转大写十六进制串
     */
    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The 0x0F mask discards sign extension. Byte 0xAB is -85, -85 >> 4 is -6, and -6 &
            // 0x0F is 10, giving 'A'; the low nibble gives 'B'.
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * 字符串（UTF-8）转十六进制串
     */
    public static String stringToHex(String value) {
        return bytesToHex(value.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * 解析十进制金额，null 或非数字返回 0
     */
    public static double parseDouble(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Double.parseDouble also accepts "NaN", "Infinity" and exponents such as "1e3", and
            // those values are returned as parsed, not as 0.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
