/*
 * Stand-in for the GroMore mediation SDK class GMInterstitialAd: an interstitial ad for one unit.
 * Here a load answers on the main looper (success, or an AdError when the unit id is empty or the
 * SDK was not initialised), and a shown ad runs through at once: onInterstitialShow, onAdOpened,
 * onInterstitialClosed. A second show does nothing.
 */
package com.bytedance.msdk.api.v2.ad.interstitial;

import static com.bytedance.msdk.api.TTMediationAdSdk.post;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

public class GMInterstitialAd {

    private final String adUnitId;
    private GMInterstitialAdListener listener;
    private boolean loaded = false;
    private boolean shown = false;

    public GMInterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The slot's settings are ignored here; the real SDK requests the ad with them.
     */
    public void loadAd(GMAdSlotInterstitial adSlot, final GMInterstitialAdLoadCallback callback) {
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
                    callback.onInterstitialLoadFail(error);
                } else {
                    callback.onInterstitialLoad();
                }
            }
        });
    }

    public void setAdInterstitialListener(GMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        final GMInterstitialAdListener target = listener;
        if (target == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                target.onInterstitialShow();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                target.onAdOpened();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                target.onInterstitialClosed();
            }
        });
    }
}
