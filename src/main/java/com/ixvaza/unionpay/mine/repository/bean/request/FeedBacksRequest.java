/*
 * Holds a feedback message with its email and phone values.
 */
package com.ixvaza.unionpay.mine.repository.bean.request;

import java.io.Serializable;

public final class FeedBacksRequest implements Serializable {
    private String content;
    private String email;
    private String phone;

    /**
     * The parameters are in the order content, email, phone. The assignments write phone before
     * email, which has no effect because the fields are independent, but callers must follow the
     * parameter order.
     */
    public FeedBacksRequest(String content, String email, String phone) {
        this.content = content;
        this.phone = phone;
        this.email = email;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

}
