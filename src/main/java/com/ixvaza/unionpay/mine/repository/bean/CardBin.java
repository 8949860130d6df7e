package com.ixvaza.unionpay.mine.repository.bean;

import java.io.Serializable;

/**
 * The issuing bank of a card number, found from its BIN.
 */
public final class CardBin implements Serializable {

    private String bankname;
    /** 1 debit card, 2 credit card. */
    private Integer cardType;

    public String getBankname() {
        return bankname;
    }

    /**
     * Boxed, so null when the server sends no type; unboxing it then throws.
     */
    public Integer getCardType() {
        return cardType;
    }
}
