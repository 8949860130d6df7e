/*
 * Mutable device status record. status, message and count have getters and setters, while enabled
 * can be set but has no getter here.
 */
package com.welvimex.mposlib.model;

public class DeviceState {

    private int status;
    private boolean enabled;
    private String message;
    private int count;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMessage() {
        return message;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
