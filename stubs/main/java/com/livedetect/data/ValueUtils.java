// Stand-in for the liveness SDK's settings (com.livedetect.data.ValueUtils), read from its XML configuration.
package com.livedetect.data;

/**
 * The liveness settings: the SDK's defaults, as XmlParserHelper leaves them (no configuration
 * file is shipped).
 */
public final class ValueUtils {

    private static boolean debug;

    private ValueUtils() {
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** Actions to pick from: shake, nod, blink, open mouth. */
    public static String getActions() {
        return "1,2,9,7";
    }

    public static String getSelectActionsNum() {
        return "2";
    }

    public static String getAnctionNumber() {
        return "2";
    }

    public static boolean isRandomable() {
        return true;
    }

    /** Seconds for one action. */
    public static int getSingleActionDectTime() {
        return 8;
    }

    public static int getMaxImgNum() {
        return 3;
    }

    public static int getProcessMaxFrames() {
        return 300;
    }

    public static int getMaxEyeDis() {
        return 200;
    }

    public static int getCurProcessMaxNum() {
        return 10;
    }

    public static int getFrameScale() {
        return 1;
    }

    public static int getActiveMovementScale() {
        return 10;
    }

    public static int getUnActiveMovementScale() {
        return 5;
    }

    public static int getThresholdFacesNum() {
        return 3;
    }

    public static float getThresholdBrightMeanMax() {
        return 220;
    }

    public static float getThresholdBrightMeanMin() {
        return 50;
    }

    public static float getThresholdOverExposure() {
        return 0.3f;
    }

    public static float getThresholdUnderExposure() {
        return 0.3f;
    }

    public static int getNoFaceNum() {
        return 30;
    }

    public static boolean isNoFaceInterrupted() {
        return true;
    }

    public static int getMultiFaceNum() {
        return 10;
    }

    public static boolean isMultiFaceInterrupted() {
        return true;
    }

    public static boolean isCuttable() {
        return true;
    }

    public static boolean isNeedGuide() {
        return true;
    }

    public static boolean isNeedCheck() {
        return true;
    }

    public static boolean isDistingguishReason() {
        return true;
    }

    public static boolean isAddRectable() {
        return false;
    }

    public static boolean isPgpSaveSdcard() {
        return false;
    }

    public static boolean isWaterable() {
        return false;
    }

    public static String getWaterTitle() {
        return "";
    }

    public static String getWaterPositions() {
        return "";
    }
}
