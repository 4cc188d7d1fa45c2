/*
 * Opens WebViewFragment as a full-screen page. Each call builds a new fragment, stores the url in
 * a bundle under "url", tags it with the "fsWebView" view type and shows it on the activity's
 * platform fragment manager under that same tag. The callback overload also attaches the callback
 * so the fragment can report when it closes.
 */
package com.fenvevan.flowsdk.view.webview;

import android.app.Activity;
import android.os.Bundle;

import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.MyCommon;

public class WebViewManager {
    public static final WebViewManager instance = new WebViewManager();

    /**
     * This value is both the view type and the fragment-manager tag. Nothing checks for an
     * existing dialog, so two calls show two fragments with the same tag.
     */
    private static final String TYPE = "fsWebView";

    public static WebViewManager getInstance() {
        return instance;
    }

    public void showFullScreeWebView(Activity activity, String url) {
        try {
            WebViewFragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setBundleInfo(bundle);
            fragment.setViewType(TYPE);
            fragment.show(activity.getFragmentManager(), TYPE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the other overload but reports close through the callback; a failure to show the page
     * reports code 0 with its message.
     */
    public void showFullScreeWebView(Activity activity, String url, WSDKCallback callback) {
        try {
            WebViewFragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setBundleInfo(bundle);
            fragment.setViewType(TYPE);
            fragment.setCallBack(callback);
            fragment.show(activity.getFragmentManager(), TYPE);
        } catch (Throwable e) {
            callback.onFinished(0, MyCommon.jsonMsg(e.getMessage()));
        }
    }
}
