/*
 * Stand-in for the GroMore mediation SDK interface GMInterstitialAdLoadCallback: the result of a
 * GMInterstitialAd load.
 */
package com.bytedance.msdk.api.v2.ad.interstitial;

import com.bytedance.msdk.api.AdError;

public interface GMInterstitialAdLoadCallback {

    void onInterstitialLoadFail(AdError adError);

    void onInterstitialLoad();
}
