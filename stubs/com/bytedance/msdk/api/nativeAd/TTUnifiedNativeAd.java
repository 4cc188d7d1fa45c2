/*
 * Stand-in for the GroMore mediation SDK class TTUnifiedNativeAd: requests native (list) ads for
 * one unit. Here a load answers on the main looper with the slot's ad count of TTNativeAds, or with
 * an AdError when the unit id is empty or the SDK was not initialised.
 */
package com.bytedance.msdk.api.nativeAd;

import static com.bytedance.msdk.api.TTMediationAdSdk.post;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

import java.util.ArrayList;
import java.util.List;

public class TTUnifiedNativeAd {

    private final Activity activity;
    private final String adUnitId;

    public TTUnifiedNativeAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdSlot adSlot, final TTNativeAdLoadCallback callback) {
        if (callback == null) {
            return;
        }
        final AdError error = AdError.forLoad(adUnitId);
        final List<TTNativeAd> ads = new ArrayList<>();
        if (error == null && adSlot != null) {
            for (int i = 0; i < adSlot.getAdCount(); i++) {
                ads.add(new TTNativeAd(activity, adUnitId, i,
                        adSlot.getImageAdWidth(), adSlot.getImageAdHeight()));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onAdLoadedFial(error);
                } else {
                    callback.onAdLoaded(ads);
                }
            }
        });
    }
}
