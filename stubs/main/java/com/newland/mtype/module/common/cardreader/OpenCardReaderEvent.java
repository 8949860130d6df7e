package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;

/** Stands in for the Newland SDK's card-present event: the reader that saw the card, or a timeout. */
public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {
    private final ModuleType opened;

    public OpenCardReaderEvent(ModuleType opened) {
        this.opened = opened;
        success = opened != null;
        if (!success) exception = new RuntimeException("no card");
    }

    /** Null: the swipe did not fail. */
    public CardResultType getCardResultType() {
        return null;
    }

    public ModuleType[] getOpenedCardReaders() {
        return new ModuleType[]{opened};
    }
}
