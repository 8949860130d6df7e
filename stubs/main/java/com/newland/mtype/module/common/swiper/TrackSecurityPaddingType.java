package com.newland.mtype.module.common.swiper;

/** Stands in for the Newland SDK's track padding. */
public enum TrackSecurityPaddingType {
    NONE
}
