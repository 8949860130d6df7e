package com.newland.mtype.module.common.cardreader;

/** Stands in for the Newland SDK's card reader kinds. */
public enum OpenCardType {
    SWIPER, ICCARD, NCCARD
}
