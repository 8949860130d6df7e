// Stand-in for the face SDK's USB-camera frame converter (com.dravelin.matching.UvcInputAPI), a native library.
package com.dravelin.matching;

/** The native library is not loaded. */
public final class UvcInputAPI {

    public static boolean isSoLoaded = false;

    private UvcInputAPI() {
    }

    public static void UVCYuvtoRgb(int width, int height, byte[] yuv, byte[] rgb) {
    }

    public static void UVCYuvSPMirror(int width, int height, byte[] yuv, int degrees, int mirror) {
    }

    public static void UVCYuvFlip(int width, int height, byte[] yuv) {
    }
}
