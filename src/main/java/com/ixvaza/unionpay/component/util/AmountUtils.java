/*
 * Parses amount strings to double by handing them to HexUtil.parseDouble.
 */
package com.ixvaza.unionpay.component.util;

public final class AmountUtils {

    private AmountUtils() {
    }

    /**
     * 解析金额，null、"null" 或非数字返回 0
     */
    public static double parseAmount(String value) {
        return HexUtil.parseDouble(value);
    }
}
