package com.ixvaza.unionpay.main.repository.bean.response;

import java.io.Serializable;

/**
 * The newest version of the app: a versionCode above the installed one means an update, which is
 * downloaded from downloadUrl; force hides the "later" button.
 */
public final class UpdateInfoResponse implements Serializable {
    private int versionCode;
    private String versionName;
    private String content;
    private String downloadUrl;
    private boolean force;

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    public final boolean isForce() {
        return this.force;
    }
}
