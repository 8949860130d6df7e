package com.newland.mtype.module.common.pin;

/** Stands in for the Newland SDK's MAC algorithms. */
public enum MacAlgorithm {
    MAC_ECB
}
