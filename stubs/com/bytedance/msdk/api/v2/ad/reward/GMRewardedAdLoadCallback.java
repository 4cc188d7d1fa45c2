/*
 * Stand-in for the GroMore mediation SDK interface GMRewardedAdLoadCallback: the result of a
 * GMRewardAd load; on success the load event comes first, then the cached event.
 */
package com.bytedance.msdk.api.v2.ad.reward;

import com.bytedance.msdk.api.AdError;

public interface GMRewardedAdLoadCallback {

    void onRewardVideoLoadFail(AdError adError);

    void onRewardVideoAdLoad();

    void onRewardVideoCached();
}
