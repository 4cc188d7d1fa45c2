/*
 * Stand-in for the GroMore mediation SDK class TTUnifiedNativeAd: requests native (list) ads for
 * one unit. Here a load answers on the main looper with the slot's ad count of TTNativeAds, or with
 * an AdError when the unit id is empty or the SDK was not initialised.
 */
package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import java.util.ArrayList;
import java.util.List;

public class TTUnifiedNativeAd {

    private static final int ERROR_NOT_INITIALISED = 40001;
    private static final int ERROR_NO_AD_UNIT_ID = 40002;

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
        final AdError error = loadError();
        final List<TTNativeAd> ads = new ArrayList<>();
        if (error == null && adSlot != null) {
            for (int i = 0; i < adSlot.getAdCount(); i++) {
                ads.add(new TTNativeAd(activity, adUnitId, i,
                        adSlot.getImageAdWidth(), adSlot.getImageAdHeight()));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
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
}
