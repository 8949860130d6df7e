package com.newland.mtype.module.common.swiper;

/** Stands in for the Newland SDK's track selection. */
public enum SwiperReadModel {
    READ_SECOND_TRACK, READ_THIRD_TRACK
}
