package com.newland.mtype;

/** Stands in for the Newland SDK's module types. */
public enum ModuleType {
    COMMON_EMV, COMMON_PININPUT, COMMON_SWIPER, COMMON_CARDREADER, COMMON_QPBOC, COMMON_ICCARD, COMMON_NCCARD, COMMON_RFCARD
}
