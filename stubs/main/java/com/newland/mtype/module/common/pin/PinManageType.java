package com.newland.mtype.module.common.pin;

/** Stands in for the Newland SDK's key management type. */
public enum PinManageType {
    MKSK
}
