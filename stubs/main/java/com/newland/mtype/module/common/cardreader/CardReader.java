package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/** Stands in for the Newland SDK's card reader module. */
public interface CardReader {
    void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String message, CardRule rule, DeviceEventListener<OpenCardReaderEvent> listener);

    void cancelCardRead();
}
