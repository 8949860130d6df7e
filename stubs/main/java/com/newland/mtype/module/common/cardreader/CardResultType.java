package com.newland.mtype.module.common.cardreader;

/** Stands in for the Newland SDK's card-read result; the stand-in never fails a swipe. */
public enum CardResultType {
    SWIPE_CARD_FAILED
}
