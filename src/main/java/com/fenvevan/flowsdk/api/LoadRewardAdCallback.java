package com.fenvevan.flowsdk.api;

import com.fenvevan.flowsdk.entity.MyRewardAd;

/**
 * The state of a reward video asked for through GroMoreAdUtil.loadRewardAd.
 */
public interface LoadRewardAdCallback {
    /**
     * Each stage hands over the MyRewardAd; its state and msg tell where the load stands.
     */
    void onRewardVideoAdLoad(MyRewardAd rewardAd);

    void onRewardVideoCached(MyRewardAd rewardAd);

    void onRewardVideoLoadFail(MyRewardAd rewardAd);

    void onRewardVideoLoading(MyRewardAd rewardAd);
}
