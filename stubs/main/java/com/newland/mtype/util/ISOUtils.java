package com.newland.mtype.util;

import standin.reader.StandInReader;

/** Stands in for the Newland SDK's hex helpers. */
public class ISOUtils {
    public static byte[] hex2byte(String hex) {
        return StandInReader.bytes(hex);
    }

    public static String hexString(byte[] data) {
        return StandInReader.hex(data);
    }
}
