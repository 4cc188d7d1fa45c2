/*
 * Stand-in for the GroMore mediation SDK class TTMediationAdSdk: whether the mediation config has
 * loaded, and callbacks waiting for it. GMMediationAdSdk.initialize marks the config loaded (and
 * GMMediationAdSdk.reset marks it not loaded) through setConfigLoaded.
 */
package com.bytedance.msdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTMediationAdSdk {

    private static boolean configLoaded = false;
    private static final List<TTSettingConfigCallback> waiting = new ArrayList<>();

    public static synchronized boolean configLoadSuccess() {
        return configLoaded;
    }

    /**
     * Calls configLoad() at once if the config has loaded, otherwise when it loads.
     */
    public static void registerConfigCallback(TTSettingConfigCallback callback) {
        if (callback == null) {
            return;
        }
        boolean loadedNow;
        synchronized (TTMediationAdSdk.class) {
            loadedNow = configLoaded;
            if (!loadedNow) {
                waiting.add(callback);
            }
        }
        if (loadedNow) {
            callback.configLoad();
        }
    }

    /**
     * Stand-in hook for GMMediationAdSdk: true runs the waiting callbacks; false puts the SDK back
     * to "not loaded" and drops them.
     */
    public static void setConfigLoaded(boolean loaded) {
        List<TTSettingConfigCallback> ready = new ArrayList<>();
        synchronized (TTMediationAdSdk.class) {
            configLoaded = loaded;
            if (loaded) {
                ready.addAll(waiting);
            }
            waiting.clear();
        }
        for (TTSettingConfigCallback callback : ready) {
            callback.configLoad();
        }
    }

    /**
     * Stand-in helper for the ad classes: runs a step on the main looper, as the SDK answers later.
     */
    public static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
