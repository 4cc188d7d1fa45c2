/*
 * Stand-in for the GroMore mediation SDK class GMRewardAd: a rewarded video for one unit. Here a
 * load answers on the main looper (load then cached, or an AdError when the unit id is empty or the
 * SDK was not initialised), and a shown ad plays through at once: onRewardedAdShow,
 * onRewardVerify (verified, 1 x "reward_<unit id>"), onVideoComplete, onRewardedAdClosed. A second
 * show does nothing.
 */
package com.bytedance.msdk.api.v2.ad.reward;

import static com.bytedance.msdk.api.TTMediationAdSdk.post;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

public class GMRewardAd {

    private static final float REWARD_AMOUNT = 1f;

    private final String adUnitId;
    private GMRewardedAdListener listener;
    private boolean loaded = false;
    private boolean shown = false;

    public GMRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The slot's settings are ignored here; the real SDK requests the ad with them.
     */
    public void loadAd(GMAdSlotRewardVideo adSlot, final GMRewardedAdLoadCallback callback) {
        final AdError error = AdError.forLoad(adUnitId);
        if (error != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRewardVideoLoadFail(error);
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
                    callback.onRewardVideoAdLoad();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRewardVideoCached();
                }
            }
        });
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        final GMRewardedAdListener target = listener;
        if (target == null) {
            return;
        }
        final RewardItem reward = new RewardItem(true, REWARD_AMOUNT, "reward_" + adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                target.onRewardedAdShow();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                target.onRewardVerify(reward);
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
                target.onRewardedAdClosed();
            }
        });
    }
}
