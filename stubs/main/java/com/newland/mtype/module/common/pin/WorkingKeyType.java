package com.newland.mtype.module.common.pin;

/** Stands in for the Newland SDK's working key types; their order is the stand-in reader's key slots. */
public enum WorkingKeyType {
    PININPUT, MAC, DATAENCRYPT
}
