/*
 * Stand-in for the GroMore mediation SDK interface GMFullVideoAdLoadCallback: the result of a
 * GMFullVideoAd load; on success the load event comes first, then the cached event.
 */
package com.bytedance.msdk.api.v2.ad.fullvideo;

import com.bytedance.msdk.api.AdError;

public interface GMFullVideoAdLoadCallback {

    void onFullVideoAdLoad();

    void onFullVideoLoadFail(AdError adError);

    void onFullVideoCached();
}
