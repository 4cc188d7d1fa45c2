/*
 * Stand-in for the GroMore mediation SDK interface GMSplashAdLoadCallback: the result of a
 * GMSplashAd load. The stand-in never times out, so onAdLoadTimeout is not called.
 */
package com.bytedance.msdk.api.v2.ad.splash;

import com.bytedance.msdk.api.AdError;

public interface GMSplashAdLoadCallback {

    void onSplashAdLoadFail(AdError adError);

    void onSplashAdLoadSuccess();

    void onAdLoadTimeout();
}
