package com.newland.mtype.module.common.cardreader;

/** Stands in for the Newland SDK's card rule. */
public enum CardRule {
    UN_ALLOW_LOWER
}
