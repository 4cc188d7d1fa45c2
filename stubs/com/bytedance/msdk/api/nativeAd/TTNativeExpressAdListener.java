/*
 * Stand-in for the GroMore mediation SDK interface TTNativeExpressAdListener: render result,
 * impression and click of one native express ad.
 */
package com.bytedance.msdk.api.nativeAd;

import android.view.View;

public interface TTNativeExpressAdListener {

    void onAdClick();

    void onAdShow();

    void onRenderFail(View view, String msg, int code);

    void onRenderSuccess(float width, float height);
}
