package com.newland.mtype.module.common.pin;

/** Stands in for the Newland SDK's account input type. */
public enum AccountInputType {
    USE_ACCOUNT
}
