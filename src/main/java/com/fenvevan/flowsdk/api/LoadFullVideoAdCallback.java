package com.fenvevan.flowsdk.api;

import com.fenvevan.flowsdk.entity.MyFullVideoAd;

/**
 * The end of a full-screen video load of GroMoreAdUtil.preloadFullVideoAd (state 1 or 2).
 */
public interface LoadFullVideoAdCallback {
    /**
     * Both load outcomes arrive here; check the entry's state first.
     */
    void loadFinish(MyFullVideoAd fullVideoAd);
}
