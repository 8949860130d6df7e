package com.ixvaza.unionpay.main.repository.bean;

import java.io.Serializable;

/**
 * A message or a common problem: title, content and when it was sent.
 */
public final class Messages implements Serializable {
    /**
     * Serializable so ProblemDetailsActivity can receive it as an Intent extra.
     */
    private String title;
    private String content;
    private String createTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
