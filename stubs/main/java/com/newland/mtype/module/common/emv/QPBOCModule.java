package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.swiper.SwipResult;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/** Stands in for the Newland SDK's contactless module. */
public interface QPBOCModule {
    SwipResult startQPBOC(int transType, int accountType, BigDecimal amount, long timeout, TimeUnit unit, boolean forceOnline);
}
