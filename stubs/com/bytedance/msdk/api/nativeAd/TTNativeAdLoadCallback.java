/*
 * Stand-in for the GroMore mediation SDK interface TTNativeAdLoadCallback: the result of a native
 * (list) ad request. The failure method keeps the SDK's spelling, onAdLoadedFial.
 */
package com.bytedance.msdk.api.nativeAd;

import com.bytedance.msdk.api.AdError;

import java.util.List;

public interface TTNativeAdLoadCallback {

    void onAdLoaded(List<TTNativeAd> ads);

    void onAdLoadedFial(AdError adError);
}
