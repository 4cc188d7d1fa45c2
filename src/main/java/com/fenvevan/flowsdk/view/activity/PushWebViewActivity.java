package com.fenvevan.flowsdk.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.view.webview.WebViewManager;

import org.json.JSONObject;

/**
 * Shows the pushed "url" extra as a full-screen web page and finishes once that page is closed.
 */
public class PushWebViewActivity extends Activity {
    private static final String TAG = "[PushWebViewActivity]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String url = getIntent().getStringExtra("url");
            LogUtil.d(TAG + "onCreate url:" + url);
            // This activity only hosts the page. Closing the page, with any code, finishes it.
            WebViewManager.getInstance().showFullScreeWebView(this, url, new WSDKCallback() {
                @Override
                public void onFinished(int code, JSONObject json) {
                    finish();
                }
            });
        } catch (Throwable e) {
            // Any failure while opening finishes at once, so an empty activity is not left on
            // screen.
            e.printStackTrace();
            finish();
        }
    }
}
