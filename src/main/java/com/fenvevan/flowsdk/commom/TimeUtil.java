package com.fenvevan.flowsdk.commom;

/**
 * Unix time in seconds, as a number and as a string.
 */
public class TimeUtil {
    public static long unixTime() {
        // Integer division drops the milliseconds: 12999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }
}
