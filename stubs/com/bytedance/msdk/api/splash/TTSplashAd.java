/*
 * Stand-in for the GroMore mediation SDK class TTSplashAd (the older splash API). Here a load
 * answers on the main looper (success, or an AdError when the unit id is empty or the SDK was not
 * initialised), and showing puts a plain coloured View into the container, then reports onAdShow
 * and onAdDismiss as if the countdown ran out. A second show, or a show after destroy(), does
 * nothing.
 */
package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

public class TTSplashAd {

    private static final int ERROR_NOT_INITIALISED = 40001;
    private static final int ERROR_NO_AD_UNIT_ID = 40002;
    private static final int AD_COLOR = 0xFF3A7BD5;

    private final String adUnitId;
    private TTSplashAdListener listener;
    private boolean loaded = false;
    private boolean shown = false;
    private boolean destroyed = false;

    public TTSplashAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * timeOutMs is accepted but never reached: the load always succeeds or fails.
     */
    public void loadAd(AdSlot adSlot, final TTSplashAdLoadCallback callback, int timeOutMs) {
        final AdError error = loadError();
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (error == null) {
                    loaded = true;
                }
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onSplashAdLoadFail(error);
                } else {
                    callback.onSplashAdLoadSuccess();
                }
            }
        });
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        if (!loaded || shown || destroyed) {
            return;
        }
        shown = true;
        if (container != null) {
            View adView = new View(container.getContext());
            adView.setBackgroundColor(AD_COLOR);
            container.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final TTSplashAdListener target = listener;
        if (target == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    target.onAdShow();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    target.onAdDismiss();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private AdError loadError() {
        if (adUnitId == null || adUnitId.length() == 0) {
            return new AdError(ERROR_NO_AD_UNIT_ID, "ad unit id is empty");
        }
        if (!TTMediationAdSdk.configLoadSuccess()) {
            return new AdError(ERROR_NOT_INITIALISED,
                    "GroMore SDK not initialised, cannot load unit " + adUnitId);
        }
        return null;
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
