package com.fenvevan.flowsdk.api;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

/**
 * Events of a reward video shown by GroMoreAdUtil.showRewardAd.
 */
public interface ShowRewardAdCallback {
    void onRewardedAdShow();

    void onRewardedAdShowFail(AdError adError);

    void onRewardClick();

    void onRewardedAdClosed();

    void onVideoComplete();

    void onVideoError(String msg);

    /**
     * The reward comes with onRewardVerify's RewardItem, separate from onVideoComplete.
     */
    void onRewardVerify(RewardItem rewardItem);

    void onSkippedVideo();
}
