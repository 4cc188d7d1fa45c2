/*
 * Stand-in for the GroMore mediation SDK class GMSplashAd: a splash ad for one unit. Here a load
 * answers on the main looper (success, or an AdError when the unit id is empty or the SDK was not
 * initialised), and showing puts a plain coloured View into the container, then reports onAdShow
 * and onAdDismiss as if the countdown ran out. A second show does nothing.
 */
package com.bytedance.msdk.api.v2.ad.splash;

import static com.bytedance.msdk.api.TTMediationAdSdk.post;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class GMSplashAd {

    private static final int AD_COLOR = 0xFF3A7BD5;

    private final String adUnitId;
    private GMSplashAdListener listener;
    private boolean loaded = false;
    private boolean shown = false;

    public GMSplashAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The slot's settings are ignored here; the real SDK requests the ad with them.
     */
    public void loadAd(GMAdSlotSplash adSlot, PangleNetworkRequestInfo requestInfo,
                       final GMSplashAdLoadCallback callback) {
        final AdError error = AdError.forLoad(adUnitId);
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
}
