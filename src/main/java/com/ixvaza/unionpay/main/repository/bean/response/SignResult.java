package com.ixvaza.unionpay.main.repository.bean.response;

import java.io.Serializable;

/**
 * 签到结果: the terminal numbers and the working keys for the reader.
 */
public final class SignResult implements Serializable {

    private String workKey;
    private String posno;
    private String posSerial;
    private String merno;
    /** Present when the server asks for a deposit first. */
    private SignDialog signDialog;

    public String getWorkKey() {
        return workKey;
    }

    public String getPosno() {
        return posno;
    }

    public String getPosSerial() {
        return posSerial;
    }

    public String getMerno() {
        return merno;
    }

    public SignDialog getSignDialog() {
        return signDialog;
    }

    public static final class SignDialog implements Serializable {
        private String depositMoney;

        public String getDepositMoney() {
            return depositMoney;
        }
    }
}
