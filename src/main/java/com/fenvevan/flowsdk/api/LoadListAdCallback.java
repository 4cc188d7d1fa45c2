package com.fenvevan.flowsdk.api;

import com.bytedance.msdk.api.nativeAd.TTNativeAd;

import java.util.List;

/**
 * The rendered native (list) ads of GroMoreAdUtil.loadListAd, or why there are none.
 */
public interface LoadListAdCallback {
    /**
     * The ads arrive already rendered; a failure brings only a message.
     */
    void onAdLoaded(List<TTNativeAd> ads);

    void onAdLoadedFail(String msg);
}
