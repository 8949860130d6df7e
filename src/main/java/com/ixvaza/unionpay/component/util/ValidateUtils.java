/*
 * Form checks: blank values, mainland mobile numbers, Luhn check digits on card numbers, and
 * 18-character ID numbers with their birth date and weighted check code.
 */
package com.ixvaza.unionpay.component.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public final class ValidateUtils {

    /**
     * One weight for each of the first 17 ID digits. ID_CHECK_CODES maps the weighted sum mod 11
     * to the expected last character.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    private ValidateUtils() {
    }

    /**
     * null、空白字符串、空集合或空 Map 为空；其他非 null 值（包括字符串 "null"）不为空
     */
    public static boolean isEmpty2(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return false;
    }

    /**
     * Returns true at the first blank value; an empty argument list gives false.
     */
    public static boolean isAnyEmpty(String... values) {
        for (String value : values) {
            if (isEmpty2(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 11 位大陆手机号
     */
    public static boolean isValidPhone(String phone) {
        // matches tests the whole string: a 1, then a digit from 3 to 9, then nine more digits, 11
        // in all.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 卡号校验位（Luhn）
     */
    public static boolean isCardCheckDigitValid(String cardNum) {
        if (cardNum == null || !cardNum.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        // n counts from the rightmost digit, which is the check digit and is left as is. Every
        // second digit to the left is doubled, minus 9 if over 9. For "4111111111111111": 8 (the
        // doubled 4) + 7×2 + 8×1 = 30, which passes.
        for (int i = cardNum.length() - 1, n = 0; i >= 0; i--, n++) {
            int d = cardNum.charAt(i) - '0';
            if (n % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * 18 位身份证校验：0 有效，1 格式错误，2 出生日期错误，3 校验位错误
     */
    public static int validateIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return 1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible values such as month 13 or day 32 instead of
        // rolling them over.
        format.setLenient(false);
        try {
            // Characters 6 to 13 hold the birth date; a date later than now also returns 2.
            if (format.parse(idCard.substring(6, 14)).getTime() > System.currentTimeMillis()) {
                return 2;
            }
        } catch (ParseException e) {
            return 2;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex has already guaranteed that these 17 characters are digits.
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // toUpperCase lets a lowercase x match 'X', which is the expected character when sum % 11
        // is 2.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17)) ? 0 : 3;
    }
}
