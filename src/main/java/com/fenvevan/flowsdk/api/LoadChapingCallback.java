package com.fenvevan.flowsdk.api;

import com.fenvevan.flowsdk.entity.MyChapingAd;

/**
 * The interstitial entry of GroMoreAdUtil.loadChapingAd, in whatever state it is (see getState).
 */
public interface LoadChapingCallback {
    /**
     * Loaded and failed entries both arrive here; check getState before showing.
     */
    void onInterstitialLoadFinish(MyChapingAd chapingAd);
}
