/*
 * Stand-in for the GroMore mediation SDK class TTNativeAd: one loaded native express ad. Here
 * render() reports the slot's size as rendered, the express view is a plain coloured View, and the
 * listener gets onAdShow the first time that view is attached to a window.
 */
package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bytedance.msdk.api.TTDislikeCallback;

public class TTNativeAd {

    private static final int AD_COLOR = 0xFF3A7BD5;
    /** The one ad network this stand-in pretends to fill from. */
    private static final int PLATFORM_ID = 1;

    private final Activity activity;
    private final String adUnitId;
    private final int position;
    private final float width;
    private final float height;
    private TTNativeExpressAdListener listener;
    private TTDislikeCallback dislikeCallback;
    private View expressView;
    private boolean showReported = false;

    TTNativeAd(Activity activity, String adUnitId, int position, float width, float height) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.position = position;
        this.width = width;
        this.height = height;
    }

    public void setTTNativeAdListener(TTNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTDislikeCallback callback) {
        this.dislikeCallback = callback;
    }

    /**
     * This stub always reports success at the slot's size. The SDK renders the ad itself and can
     * answer with onRenderFail.
     */
    public void render() {
        final TTNativeExpressAdListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onRenderSuccess(width, height);
            }
        });
    }

    public View getExpressView() {
        if (expressView == null) {
            expressView = new View(activity);
            expressView.setBackgroundColor(AD_COLOR);
            expressView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (showReported) {
                        return;
                    }
                    showReported = true;
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return expressView;
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public int getAdNetworkPlatformId() {
        return PLATFORM_ID;
    }

    /**
     * 100 times the ad's place in its batch: "100" for the first ad, "200" for the second.
     */
    public String getPreEcpm() {
        return String.valueOf((position + 1) * 100);
    }
}
