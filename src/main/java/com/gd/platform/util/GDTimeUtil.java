package com.gd.platform.util;

public class GDTimeUtil {

    /**
     * Unix time in seconds, as text.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
