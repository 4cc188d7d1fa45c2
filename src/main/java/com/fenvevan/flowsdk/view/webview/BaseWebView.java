package com.fenvevan.flowsdk.view.webview;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with JavaScript and DOM storage on, reporting page progress and errors to its
 * OnProgressListener. Links to a file type of WebFileType open in the system viewer instead.
 */
public class BaseWebView {
    private static final String TAG = "[BaseWebView]";
    private Activity mActivity;
    private WebView webView;
    private Fragment mFragment;
    private OnProgressListener onProgressListener;
    private OnBnInterceptListener onBnInterceptListener;

    public interface OnProgressListener {
        void onProgressChanged(WebView view, int newProgress);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
    }

    public interface OnBnInterceptListener {
        void interceptClos(int closType);

        void interceptGo(String url, String referer);
    }

    public interface OnHttpInterceptListener {
        void interceptHttp(String url);
    }

    /**
     * type names where the page is shown (e.g. "full_screen"); the WebView is the same for all.
     */
    public BaseWebView(Activity activity, String type) {
        mActivity = activity;
        // The file types must be loaded before shouldOverrideUrlLoading checks the first link
        // against them.
        WebFileType.getInstance().init();
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        // DOM storage turns on localStorage and sessionStorage for the pages.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String fileName = MyCommon.getUrlFileName(url);
                // Without a dot, lastIndexOf gives -1 and ext is the whole name, so the contains
                // check keeps such names from matching. For example, "report.PDF" gives "pdf".
                String ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                if (fileName.contains(".") && WebFileType.getInstance().isWebFileType(ext)) {
                    LogUtil.d(TAG + "open file in system viewer:" + url);
                    try {
                        // If no app handles the type, the error is only printed. Returning true
                        // still keeps the WebView from loading the link.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // False lets the WebView load every other link itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The listener may be set after construction or never, so each callback skips it
                // while it is null.
                if (onProgressListener != null) {
                    onProgressListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (onProgressListener != null) {
                    onProgressListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.d(TAG + "onReceivedError url:" + request.getUrl());
                if (onProgressListener != null) {
                    onProgressListener.onReceivedError(view, request, error);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100.
                if (onProgressListener != null) {
                    onProgressListener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                // window.close() from the page closes it like the nav bar's close button.
                if (onBnInterceptListener != null) {
                    onBnInterceptListener.interceptClos(0);
                }
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Extra request headers for loadUrl: the Referer the page is opened from.
     */
    public Map<String, String> getHeaders(String referer) {
        Map<String, String> headers = new HashMap<>();
        // A null referer is stored as is, because HashMap accepts null values.
        headers.put("Referer", referer);
        return headers;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
    }

    public void setOnBnInterceptListener(OnBnInterceptListener listener) {
        onBnInterceptListener = listener;
    }

    /**
     * The dialog the page is shown in, which forwards its activity results here.
     */
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Nothing to finish: this WebView starts no activity for a result (it has no file chooser).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
