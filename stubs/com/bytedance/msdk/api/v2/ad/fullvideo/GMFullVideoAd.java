/*
 * Stand-in for the GroMore mediation SDK class GMFullVideoAd: a full-screen video for one unit.
 * Here a load answers on the main looper (load then cached, or an AdError when the unit id is empty
 * or the SDK was not initialised), and a shown ad plays through at once: onFullVideoAdShow,
 * onVideoComplete, onFullVideoAdClosed. A second show does nothing.
 */
package com.bytedance.msdk.api.v2.ad.fullvideo;

import static com.bytedance.msdk.api.TTMediationAdSdk.post;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

public class GMFullVideoAd {

    private final String adUnitId;
    private GMFullVideoAdListener listener;
    private boolean loaded = false;
    private boolean shown = false;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The slot's settings are ignored here; the real SDK requests the ad with them.
     */
    public void loadAd(GMAdSlotFullVideo adSlot, final GMFullVideoAdLoadCallback callback) {
        final AdError error = AdError.forLoad(adUnitId);
        if (error != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFullVideoLoadFail(error);
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (callback != null) {
                    callback.onFullVideoAdLoad();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFullVideoCached();
                }
            }
        });
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        this.listener = listener;
    }

    public void showFullAd(Activity activity) {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        final GMFullVideoAdListener target = listener;
        if (target == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                target.onFullVideoAdShow();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                target.onVideoComplete();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                target.onFullVideoAdClosed();
            }
        });
    }
}
