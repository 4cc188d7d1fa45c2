/*
 * Stand-in for the GroMore mediation SDK interface GMBannerAdLoadCallback: the result of a
 * GMBannerAd load.
 */
package com.bytedance.msdk.api.v2.ad.banner;

import com.bytedance.msdk.api.AdError;

public interface GMBannerAdLoadCallback {

    void onAdFailedToLoad(AdError adError);

    void onAdLoaded();
}
