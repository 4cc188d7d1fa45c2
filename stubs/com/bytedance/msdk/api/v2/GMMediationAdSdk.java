/*
 * Stand-in for the GroMore mediation SDK class GMMediationAdSdk: initialize() keeps the context and
 * config and marks the mediation config as loaded (see TTMediationAdSdk); the user segment is kept
 * so it can be read back. reset() puts the SDK back to "not initialised".
 */
package com.bytedance.msdk.api.v2;

import android.content.Context;

import com.bytedance.msdk.api.TTMediationAdSdk;

public class GMMediationAdSdk {

    private static Context context;
    private static GMAdConfig config;
    private static GMConfigUserInfoForSegment userInfoForSegment;

    public static void initialize(Context context, GMAdConfig config) {
        synchronized (GMMediationAdSdk.class) {
            GMMediationAdSdk.context = context;
            GMMediationAdSdk.config = config;
        }
        // Set at once here; the real SDK loads its config from the network.
        TTMediationAdSdk.setConfigLoaded(true);
    }

    public static synchronized void setUserInfoForSegment(GMConfigUserInfoForSegment segment) {
        userInfoForSegment = segment;
    }

    public static synchronized GMConfigUserInfoForSegment getUserInfoForSegment() {
        return userInfoForSegment;
    }

    public static void reset() {
        synchronized (GMMediationAdSdk.class) {
            context = null;
            config = null;
            userInfoForSegment = null;
        }
        TTMediationAdSdk.setConfigLoaded(false);
    }
}
