package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.List;

import standin.reader.StandInCard;
import standin.reader.StandInReader;

/** Stands in for the Newland SDK's EMV data of the stand-in chip card. */
public class EmvTransInfo {
    private final StandInCard card;

    public EmvTransInfo(StandInCard card) {
        this.card = card;
    }

    public String getCardNo() {
        return card.pan;
    }

    public String getCardSequenceNumber() {
        return card.seqNo;
    }

    /** The card's field 55 as it is; the stand-in does not pick the tags. */
    public TLVPackage setExternalInfoPackage(List<Integer> tags) {
        return new TLVPackage(StandInReader.bytes(card.icData));
    }
}
