/*
 * Stores a code, label, extra text and ratio. Only the label can be read back; the other three
 * have setters alone.
 */
package com.welvimex.mposlib.model;

import android.text.TextUtils;

public class DeviceConfig {

    private int code;
    private String label;
    private String extra;
    private float ratio;

    public String getLabel() {
        // A null or empty label reads as "", and any other label comes back trimmed, so "  A1 "
        // gives "A1".
        if (TextUtils.isEmpty(label))
            return "";
        return label.trim();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
