package com.newland.mtype.module.common.swiper;

/** Stands in for the Newland SDK's swipe result type. */
public enum SwipResultType {
    SUCCESS
}
