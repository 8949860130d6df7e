/*
 * Defines the card kinds, magnetic-stripe or IC, used when reading cards.
 */
package com.ixvaza.unionpay.kernel.callback.newland;

public class Const {
    //卡类型
    public enum CardType {
        COMMON,     //普通磁条卡
        ICCARD,       //IC卡
    }
}
