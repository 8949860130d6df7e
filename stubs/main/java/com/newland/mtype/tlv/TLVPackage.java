package com.newland.mtype.tlv;

/** Stands in for the Newland SDK's TLV package. */
public class TLVPackage {
    private final byte[] data;

    public TLVPackage(byte[] data) {
        this.data = data;
    }

    public byte[] pack() {
        return data;
    }
}
