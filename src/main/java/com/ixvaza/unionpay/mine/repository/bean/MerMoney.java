package com.ixvaza.unionpay.mine.repository.bean;

import java.io.Serializable;

/**
 * The merchant's takings: total collected, number of trades and balance.
 */
public class MerMoney implements Serializable {
    private String sumMoney;
    private String counts;
    private String balance;

    public String getSumMoney() {
        return sumMoney;
    }

    public String getCounts() {
        return counts;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
