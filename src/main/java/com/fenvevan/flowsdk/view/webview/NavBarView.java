/*
 * Builds a vertical panel with a title bar stacked above a supplied WebView. The bar holds a title
 * text and back, refresh and close buttons, all inflated from a named layout. Clicks go through
 * onClick to onBack, onRefresh or onClose. Back walks the WebView history and falls back to
 * closing when there is nothing to go back to. Closing is always handed to the listener given at
 * construction. In "buyView" mode the refresh and close buttons are hidden and back closes at
 * once.
 */
package com.fenvevan.flowsdk.view.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevan.flowsdk.ui.UIManager;
import com.fenvevan.flowsdk.view.webview.iapi.NavBarListener;

public class NavBarView extends LinearLayout implements NavBarListener, View.OnClickListener {
    private Button btn_back, btn_refresh, btn_close;
    private TextView tv_title;
    private Context context;
    private View view;
    private String type = "";
    public static final String BUY_VIEW = "buyView";
    private WebView webView;
    private BaseWebView.OnBnInterceptListener onBnInterceptListener;
    private int uiType;

    public NavBarView(Context context, String type, WebView webView, BaseWebView.OnBnInterceptListener onBnInterceptListener) {
        super(context);
        this.context = context;
        this.webView = webView;
        this.type = type;
        this.onBnInterceptListener = onBnInterceptListener;

        // Any Throwable from initView is dropped, so construction always completes, but only the
        // view fields assigned before a failure are set.
        try {
            initView();
        } catch (Throwable e) {
        }
    }

    public void initView() {
        view = LayoutInflater.from(context).inflate(UIManager.getLayout(context, "bn_os_nav_bar_view"), null);
        tv_title = view.findViewById(UIManager.getID(context, "bn_os_tv_web_title"));
        btn_back = view.findViewById(UIManager.getID(context, "bn_os_btn_back"));
        btn_refresh = view.findViewById(UIManager.getID(context, "bn_os_btn_refresh"));
        btn_close = view.findViewById(UIManager.getID(context, "bn_os_btn_close"));
        // INVISIBLE rather than GONE keeps the hidden buttons taking up their layout space.
        if (type.equals(BUY_VIEW)) {
            btn_refresh.setVisibility(INVISIBLE);
            btn_close.setVisibility(INVISIBLE);
        } else {
            btn_refresh.setVisibility(VISIBLE);
            btn_close.setVisibility(VISIBLE);
        }
        btn_back.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        // The vertical order follows the addView order: bar first, then the WebView under it. A
        // WebView that already has a parent makes addView throw, which the constructor's catch
        // then swallows.
        setOrientation(VERTICAL);
        addView(view);
        addView(webView);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The checks are separate ifs matched by id, not else-ifs, so buttons sharing an id would
        // run more than one branch.
        if (vId == btn_back.getId()) {
            if (type.equals(BUY_VIEW)) {
                onClose();
            } else {
                onBack();
            }
        }
        if (vId == btn_refresh.getId()) {
            onRefresh();
        }
        if (vId == btn_close.getId()) {
            onClose();
        }
    }

    public void setWebViewTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Example: after loading page A then page B, the first back returns to A and a second back on
     * A closes.
     */
    @Override
    public void onBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onClose();
        }
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    @Override
    public void onClose() {
        // Close code 0 is passed whichever button or path led here.
        onBnInterceptListener.interceptClos(0);
    }
}
