/*
 * Stand-in for the GroMore mediation SDK class TTSplashAd (the older splash API). Here a load
 * answers on the main looper (success, or an AdError when the unit id is empty or the SDK was not
 * initialised), and showing puts a plain coloured View into the container, then reports onAdShow
 * and onAdDismiss as if the countdown ran out. A second show, or a show after destroy(), does
 * nothing.
 */
package com.bytedance.msdk.api.splash;

import static com.bytedance.msdk.api.TTMediationAdSdk.post;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

public class TTSplashAd {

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
        final AdError error = AdError.forLoad(adUnitId);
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
}
