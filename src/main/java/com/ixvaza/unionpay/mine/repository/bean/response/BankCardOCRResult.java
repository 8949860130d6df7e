/*
 * Holds the bank code, bank name, card, card name and card number values from a bank card
 * recognition result.
 */
package com.ixvaza.unionpay.mine.repository.bean.response;

import java.io.Serializable;

public final class BankCardOCRResult implements Serializable {
    /**
     * The field names keep a leading capital letter while the accessors use normal bean casing.
     * Anything that maps by field name sees BankCode, not bankCode, so renaming these fields
     * changes that mapping.
     */
    private String BankCode;
    private String BankName;
    private String Card;
    private String CardName;
    private String CardNum;

    public final String getBankCode() {
        return this.BankCode;
    }

    public final String getBankName() {
        return this.BankName;
    }

    public final String getCard() {
        return this.Card;
    }

    public final String getCardName() {
        return this.CardName;
    }

    public final String getCardNum() {
        return this.CardNum;
    }

    public final void setBankCode(String bankCode) {
        this.BankCode=bankCode;
    }

    public final void setBankName(String bankName) {
        this.BankName=bankName;
    }

    public final void setCard(String card) {
        this.Card=card;
    }

    public final void setCardName(String cardName) {
        this.CardName=cardName;
    }

    public final void setCardNum(String cardNum) {
        this.CardNum=cardNum;
    }

}
