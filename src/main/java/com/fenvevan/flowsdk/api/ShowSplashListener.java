package com.fenvevan.flowsdk.api;

import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;

/**
 * Events of a splash shown by GroMoreAdUtil.showSplash, with the ad and the container it shows in.
 */
public interface ShowSplashListener {
    /**
     * Every event passes the ad and its container, so the listener can act on both without keeping
     * references.
     */
    void onAdClicked(GMSplashAd splashAd, ViewGroup view);

    void onAdShow(GMSplashAd splashAd, ViewGroup view);

    void onAdShowFail(GMSplashAd splashAd, ViewGroup view, AdError adError);

    void onAdSkip(GMSplashAd splashAd, ViewGroup view);

    void onAdDismiss(GMSplashAd splashAd, ViewGroup view);
}
