package com.fenvevan.flowsdk.api;

import com.bytedance.msdk.api.AdError;

/**
 * Events of a full-screen video shown by GroMoreAdUtil.showFullVideoAd.
 */
public interface ShowFullVideoAdCallback {
    void onFullVideoAdShow();

    void onFullVideoAdShowFail(AdError adError);

    void onFullVideoAdClick();

    void onFullVideoAdClosed();

    void onVideoComplete();

    /**
     * Playback errors arrive as a message; a failed show gets the AdError instead.
     */
    void onVideoError(String msg);

    void onSkippedVideo();
}
