/*
 * Stand-in for the GroMore mediation SDK class GMBannerAd: a banner for one unit. Here a load
 * answers on the main looper (success, or an AdError when the unit id is empty or the SDK was not
 * initialised); the loaded banner's view is a plain coloured View, and the listener gets onAdShow
 * the first time that view is attached to a window.
 */
package com.bytedance.msdk.api.v2.ad.banner;

import static com.bytedance.msdk.api.TTMediationAdSdk.post;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

public class GMBannerAd {

    private static final int AD_COLOR = 0xFF3A7BD5;

    private final Activity activity;
    private final String adUnitId;
    private GMBannerAdListener listener;
    private boolean loaded = false;
    private View bannerView;
    private boolean showReported = false;

    public GMBannerAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The slot's settings are ignored here; the real SDK requests the banner with them.
     */
    public void loadAd(GMAdSlotBanner adSlot, final GMBannerAdLoadCallback callback) {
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
                    callback.onAdFailedToLoad(error);
                } else {
                    callback.onAdLoaded();
                }
            }
        });
    }

    /**
     * The same View on every call once loaded; null before the load has succeeded.
     */
    public View getBannerView() {
        if (!loaded) {
            return null;
        }
        if (bannerView == null) {
            bannerView = new View(activity);
            bannerView.setBackgroundColor(AD_COLOR);
            bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (showReported) {
                        return;
                    }
                    showReported = true;
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return bannerView;
    }
}
