/*
 * Holds the data returned after login: a User, a balance string, a MerMoney object and two Integer
 * counts. The user is mapped through Gson under a different key from its field name.
 */
package com.ixvaza.unionpay.mine.repository.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ixvaza.unionpay.kernel.data.storage.bean.User;
import com.ixvaza.unionpay.mine.repository.bean.MerMoney;

import java.io.Serializable;

public final class LoginResult implements Serializable {
    /**
     * Gson reads and writes this field under the key merInfo, while Java code reaches it through
     * getUser and setUser.
     */
    @SerializedName(value = "merInfo") private User user;
    private String balance;
    /**
     * creditCard and posCount are boxed Integers, so they can be null. Assigning a null one to an
     * int throws a NullPointerException.
     */
    private Integer creditCard;
    private MerMoney merMoney;
    private Integer posCount;

    public final String getBalance() {
        return this.balance;
    }

    public final Integer getCreditCard() {
        return this.creditCard;
    }

    public final MerMoney getMerMoney() {
        return this.merMoney;
    }

    public final Integer getPosCount() {
        return this.posCount;
    }

    public final User getUser() {
        return this.user;
    }

    public final void setBalance(String balance) {
        this.balance = balance;
    }

    public final void setCreditCard(Integer creditCard) {
        this.creditCard = creditCard;
    }

    public final void setMerMoney(MerMoney merMoney) {
        this.merMoney = merMoney;
    }

    public final void setPosCount(Integer posCount) {
        this.posCount = posCount;
    }

    public final void setUser(User user) {
        this.user = user;
    }

}
