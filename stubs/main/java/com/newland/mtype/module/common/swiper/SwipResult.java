/*
 * Reads track, expiry and account straight from the wrapped card; always SUCCESS.
 */
package com.newland.mtype.module.common.swiper;

import standin.reader.StandInCard;

/** Stands in for the Newland SDK's track read of the stand-in card; tracks come unencrypted. */
public class SwipResult {
    private final StandInCard card;

    public SwipResult(StandInCard card) {
        this.card = card;
    }

    public SwipResultType getRsltType() {
        return SwipResultType.SUCCESS;
    }

    public byte[] getSecondTrackData() {
        return card.track2.getBytes();
    }

    public byte[] getThirdTrackData() {
        return card.track3 == null ? null : card.track3.getBytes();
    }

    public String getValidDate() {
        return card.expiry;
    }

    public Account getAccount() {
        return new Account();
    }

    public class Account {
        public String getAcctNo() {
            return card.pan;
        }
    }
}
