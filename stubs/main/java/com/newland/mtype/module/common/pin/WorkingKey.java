package com.newland.mtype.module.common.pin;

/** Stands in for the Newland SDK's working key index; the stand-in picks keys by use, not index. */
public class WorkingKey {
    private final int index;

    public WorkingKey(int index) {
        this.index = index;
    }
}
