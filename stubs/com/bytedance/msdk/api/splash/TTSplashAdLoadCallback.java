/*
 * Stand-in for the GroMore mediation SDK interface TTSplashAdLoadCallback: the result of a
 * TTSplashAd load. The stand-in never times out, so onAdLoadTimeout is not called.
 */
package com.bytedance.msdk.api.splash;

import com.bytedance.msdk.api.AdError;

public interface TTSplashAdLoadCallback {

    void onSplashAdLoadFail(AdError adError);

    void onSplashAdLoadSuccess();

    void onAdLoadTimeout();
}
