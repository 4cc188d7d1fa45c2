/*
 * Stand-in for the AppLog SDK's GameReportHelper: predefined game events. Each one is logged with
 * its parameters.
 */
package com.bytedance.applog;

import android.util.Log;

/**
 * Each event is only written to logcat here; the AppLog SDK reports it to its analytics service.
 */
public class GameReportHelper {

    public static void onEventLogin(String method, boolean success) {
        Log.d(AppLog.TAG, "onEventLogin method:" + method + ", success:" + success);
    }

    public static void onEventRegister(String method, boolean success) {
        Log.d(AppLog.TAG, "onEventRegister method:" + method + ", success:" + success);
    }

    public static void onEventCreateGameRole(String roleId) {
        Log.d(AppLog.TAG, "onEventCreateGameRole roleId:" + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        Log.d(AppLog.TAG, "onEventUpdateLevel level:" + level);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId,
            int contentNumber, String paymentChannel, String currency, boolean success,
            int currencyAmount) {
        Log.d(AppLog.TAG, "onEventPurchase contentType:" + contentType + ", contentName:" + contentName
                + ", contentId:" + contentId + ", contentNumber:" + contentNumber
                + ", paymentChannel:" + paymentChannel + ", currency:" + currency
                + ", success:" + success + ", currencyAmount:" + currencyAmount);
    }
}
