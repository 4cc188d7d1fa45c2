/*
 * Shows a web page in a full-screen dialog. It reads the "url" string from the bundle info,
 * creates a BaseWebView in "full_screen" mode, wraps its WebView in a NavBarView and loads the
 * page with headers from getHeaders. A centred spinner shows until the page reports more than 60%
 * progress, and then the bar title is set from the page title. The fragment is the progress, close
 * and HTTP intercept listener, so BaseWebView callbacks and the bar's close button all end here.
 * On destroy it tears down the WebView, reports onFinished(1, {}) to any callback, and forwards
 * activity results to BaseWebView.
 */
package com.fenvevan.flowsdk.view.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.ui.UIManager;
import com.fenvevan.flowsdk.ui.fragment.BaseDialog;

import org.json.JSONObject;

public class WebViewFragment extends BaseDialog implements BaseWebView.OnProgressListener, BaseWebView.OnBnInterceptListener, BaseWebView.OnHttpInterceptListener, View.OnClickListener {

    private WebView webView;
    private String url, productName, amount;
    private BaseWebView baseWebView;
    private FrameLayout frameLayout;
    private NavBarView navBarView;
    private ProgressBar progressBar;
    private RelativeLayout layout_fragment;
    private View rootView;
    private long time;

    @Override
    protected int getLayoutResId() {
        return UIManager.getLayout(getActivity(), "bn_os_fragment_container");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // As in the input dialog, the root is built once and reused. A failure dismisses the
            // dialog and returns what rootView holds.
            if (rootView == null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
                initView();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            dismiss();
        }
        return rootView;
    }

    public void initView() {
        layout_fragment = rootView.findViewById(UIManager.getID(getActivity(), "bn_os_layout_fragment"));
        frameLayout = rootView.findViewById(UIManager.getID(getActivity(), "bn_os_frameLayout"));
        // A 50dp square spinner, converted to pixels for the screen density and centred both ways
        // in layout_fragment.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIManager.dip2px(getActivity(), 50),
                UIManager.dip2px(getActivity(), 50));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(params);

        // One MATCH_PARENT params instance is assigned to both containers, so a later change to it
        // affects both.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(p);

        layout_fragment.setLayoutParams(p);
        layout_fragment.addView(progressBar);

        this.initData();
    }

    public void initData() {
        // The spinner is shown before the url check. A missing or empty url therefore leaves the
        // spinner over an empty frame, with baseWebView, webView and navBarView still null.
        showProgress(View.VISIBLE);
        url = getBundleInfo().getString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        baseWebView = new BaseWebView(getActivity(), "full_screen");
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);
        baseWebView.setFragment(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView = baseWebView.getWebView();
        webView.setLayoutParams(layoutParams);

        // An empty type selects regular mode, so refresh and close are visible and back walks
        // history. Passing this fragment as the listener makes the bar's close end in
        // interceptClos.
        navBarView = new NavBarView(getActivity(), "", webView, this);
        frameLayout.addView(navBarView);
        webView.loadUrl(url, baseWebView.getHeaders(""));
    }

    /**
     * closType is ignored, so every close code dismisses the dialog.
     */
    @Override
    public void interceptClos(int closType) {
        dismiss();
    }

    /**
     * Opens the target in the shown WebView, sending the given referer in its headers.
     */
    @Override
    public void interceptGo(String url, String referer) {
        webView.loadUrl(url, baseWebView.getHeaders(referer));
    }

    public void showProgress(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Any value from 61 to 100 hides the spinner and sets the title. This repeats on each
        // later progress callback, so the title follows the page. Nothing sets the spinner visible
        // again after the first load.
        if (newProgress > 60) {
            navBarView.setWebViewTitle(view.getTitle());
            showProgress(View.GONE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String newUrl = view.getUrl();
        String oldUrl = url;
        if (oldUrl != null && oldUrl.contains("?")) {
            oldUrl = url.substring(0, url.indexOf("?"))
                    + "/"
                    + url.substring(url.indexOf("?"));
        }
        if (TextUtils.isEmpty(newUrl)) {
            return;
        }
        if (!newUrl.equals(oldUrl)) {
            newUrl.equals(oldUrl + "/");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is cleared and destroyed only if it was created, which does not happen
            // when the url was empty.
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
            }
            // Code 1 with an empty JSON object is reported on every destroy, whether the user
            // closed the page or the dialog dismissed itself after an error.
            WSDKCallback callBack = getCallBack();
            if (callBack != null) {
                callBack.onFinished(1, new JSONObject());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void interceptHttp(String url) {
        // Skipped when initData stopped early, leaving the WebView fields null. Otherwise the url
        // loads with an empty referer.
        if (webView != null && baseWebView != null) {
            webView.loadUrl(url, baseWebView.getHeaders(""));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (baseWebView != null) {
                // Every result is passed on unfiltered, so request codes are matched inside
                // BaseWebView, not here.
                baseWebView.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
