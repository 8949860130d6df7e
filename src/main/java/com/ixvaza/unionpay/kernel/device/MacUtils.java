/*
 * Builds the string a MAC is computed over: a length-prefixed key sign, a fixed "000010", the
 * amount in cents padded to twelve digits, then transaction number, POS serial and timestamp.
 */
package com.ixvaza.unionpay.kernel.device;

import android.text.TextUtils;

import com.ixvaza.unionpay.component.util.LogUtils2;

public class MacUtils {

    /**
     * 去掉小数点，把字符串金额转换为以分为单位的字符串
     */
    public static String formatAmount(String amount) {
        String formatAmount = "";
        // "12.5" gives point 2 and digits "125", 3 - 2 = 1, so "1250"; "12.50" gives "1250"; "12"
        // gives "1200".
        int point = amount.indexOf(".");
        if (point != -1) {
            if (amount.replace(".", "").length() - point == 1) {
                formatAmount = amount.replace(".", "") + "0";
            } else {
                formatAmount = amount.replace(".", "");
            }
        } else {
            formatAmount = amount + "00";
        }
        return formatAmount;
    }

    /**
     * 构造mac源串
     */
    public static String buildMacSource(String keySign, String money, String transNo, String posSN, String timestamp) {
        StringBuilder sb = new StringBuilder();
        // The length is prepended as decimal text, e.g. "AB" becomes "2AB".
        sb.append(keySign.length() + keySign);
        sb.append("000010");
        // An empty or zero amount adds nothing; a non-numeric amount throws NumberFormatException.
        if (!TextUtils.isEmpty(money) && Float.parseFloat(money) != 0) {
            money = formatAmount(money);
            if (!money.equals("0")) {
                // Pads left to 12 digits, e.g. "1250" becomes "000000001250"; longer values are
                // left unpadded.
                int moneyLength = 12 - money.length();
                for (int i = moneyLength; i > 0; i--)
                    money = "0" + money;
                sb.append(money);
            }
        }
        sb.append(transNo);
        sb.append(posSN);
        sb.append(timestamp);
        LogUtils2.debug("getMacSrc", sb.toString());
        return sb.toString();
    }
}
