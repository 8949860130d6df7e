// Stand-in for the liveness SDK's string helpers (com.livedetect.utils.StringUtils).
package com.livedetect.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotNull(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isStrEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** "1,2,3" as {1, 2, 3}. */
    public static int[] stringToInts(String value) {
        if (!isNotNull(value)) {
            return new int[0];
        }
        String[] parts = value.split(",");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        return numbers;
    }
}
