/*
 * Holds one value in posNo, which Gson writes and reads under the JSON key machineNum because of
 * the annotation, so the JSON key differs from the Java name.
 */
package com.ixvaza.unionpay.main.repository.bean.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignRequest implements Serializable {

    @SerializedName("machineNum")
    private String posNo;

    public String getPosNo() {
        return posNo;
    }

    public void setPosNo(String posNo) {
        this.posNo = posNo;
    }

}
