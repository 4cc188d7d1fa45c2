package com.fenvevan.flowsdk.api;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;

/**
 * The load result and the events of a banner of GroMoreAdUtil.loadBanner.
 */
public interface LoadBannerListener {
    void onAdLoaded(GMBannerAd bannerAd);

    /**
     * A load failure gives only a message, while onAdShowFail gets the AdError itself.
     */
    void onAdFailedToLoad(String msg);

    void onAdShow();

    void onAdShowFail(AdError adError);

    void onAdClicked();

    void onAdClosed();

    void onAdOpened();

    void onAdLeftApplication();
}
