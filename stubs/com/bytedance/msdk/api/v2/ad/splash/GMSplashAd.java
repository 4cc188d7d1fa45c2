/*
 * Stand-in for the GroMore mediation SDK class GMSplashAd: a splash ad for one unit. Here a load
 * answers on the main looper (success, or an AdError when the unit id is empty or the SDK was not
 * initialised), and showing puts a plain coloured View into the container, then reports onAdShow
 * and onAdDismiss as if the countdown ran out. A second show does nothing.
 */
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class GMSplashAd {

    private static final int ERROR_NOT_INITIALISED = 40001;
    private static final int ERROR_NO_AD_UNIT_ID = 40002;
    private static final int AD_COLOR = 0xFF3A7BD5;

    private final String adUnitId;
    private GMSplashAdListener listener;
    private boolean loaded = false;
    private boolean shown = false;

    public GMSplashAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotSplash adSlot, PangleNetworkRequestInfo requestInfo,
                       final GMSplashAdLoadCallback callback) {
        final AdError error = loadError();
        post(new Runnable() {
            @Override
            public void run() {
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

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        if (container != null) {
            View adView = new View(container.getContext());
            adView.setBackgroundColor(AD_COLOR);
            container.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final GMSplashAdListener target = listener;
        if (target == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                target.onAdShow();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                target.onAdDismiss();
            }
        });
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
