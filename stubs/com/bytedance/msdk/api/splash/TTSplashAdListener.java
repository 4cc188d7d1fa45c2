/*
 * Stand-in for the GroMore mediation SDK interface TTSplashAdListener: events of a shown
 * TTSplashAd.
 */
package com.bytedance.msdk.api.splash;

public interface TTSplashAdListener {

    void onAdClicked();

    void onAdShow();

    void onAdSkip();

    void onAdDismiss();
}
