package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;

/** Stands in for the Newland SDK's stripe reader module. */
public interface Swiper {
    SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String model);

    SwipResult readEncryptResult(SwiperReadModel[] models, TrackSecurityPaddingType padding, WorkingKey key, String model, byte[] random, byte[] extra);
}
