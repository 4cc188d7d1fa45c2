/*
 * Stand-in for the AppLog SDK's WhalerGameHelper: ad events for games. Each one is logged with its
 * parameters.
 */
package com.bytedance.applog;

import android.util.Log;

import java.util.HashMap;

/**
 * Each ad event is only written to logcat here; the AppLog SDK reports it.
 */
public class WhalerGameHelper {

    public static void adButtonClick(String adId, String width, String height,
            HashMap<String, Object> params) {
        Log.d(AppLog.TAG, "adButtonClick adId:" + adId + ", width:" + width + ", height:" + height
                + ", params:" + params);
    }

    public static void adShow(String adId, String width, String height,
            HashMap<String, Object> params) {
        Log.d(AppLog.TAG, "adShow adId:" + adId + ", width:" + width + ", height:" + height
                + ", params:" + params);
    }

    public static void adShowEnd(String adId, String width, String height, String isPlay,
            HashMap<String, Object> params) {
        Log.d(AppLog.TAG, "adShowEnd adId:" + adId + ", width:" + width + ", height:" + height
                + ", isPlay:" + isPlay + ", params:" + params);
    }
}
