/*
 * Shows the user agreement or the privacy policy in a WebView inside a vertical layout built in
 * code: a close icon on the right, a bold title, then the page. The type set through setType
 * decides both the title and the page that loads, with the app ID appended to the page path.
 * onStart and onConfigurationChanged both call updateRootView, which centers the root and resizes
 * the WebView from the current screen size.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.ui.UIManager;

public class UserProtocolDialogFragment extends BaseDialog {

    private FrameLayout rootView;
    private WebView webView;
    private String type = "";

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Must be called before the dialog is shown, because initView reads type only once. Any value
     * other than "agreement" shows the privacy policy, and a null value makes type.equals throw.
     */
    public void setType( String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    private void initView() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundResource(UIManager.getDrawable(getActivity(), "bn_activity_container"));


        // The close icon is a 35 dp square with 6 dp padding on every side, pushed to the right
        // edge.
        LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(UIManager.dip2px(getActivity(), 35), UIManager.dip2px(getActivity(), 35));
        ImageView closeImageView = new ImageView(getActivity());
        closeImageView.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(getActivity(), "yh_close")));
        int padding = UIManager.dip2px(getActivity(), 6);
        closeImageView.setPadding(padding, padding, padding, padding);
        closeLayoutParams.gravity = Gravity.RIGHT;
        closeImageView.setLayoutParams(closeLayoutParams);


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(getActivity());
        tv.setText(type.equals("agreement") ? "用户协议" : "隐私政策");
        tv.setTextColor(Color.BLACK);
        Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        tv.setTypeface(typeface);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        lp.gravity = Gravity.CENTER;
        lp.bottomMargin = UIManager.dip2px(getActivity(), 10);
        tv.setLayoutParams(lp);


        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These first layout params are replaced in onStart, when updateRootView sets a size
        // derived from the screen.
        webView = new WebView(getActivity());
        webView.setLayoutParams(layoutParams1);
        linearLayout.addView(closeImageView);
        linearLayout.addView(tv);
        linearLayout.addView(webView);
        rootView.addView(linearLayout);

        // The app ID from MyCommon is appended to the page path for either type.
        if (type.equals("agreement")) {
            webView.loadUrl("https://api.example/index/privacy/user/" + MyCommon.getAppID(getActivity()));
        } else {
            webView.loadUrl("https://api.example/index/privacy/index/" + MyCommon.getAppID(getActivity()));
        }

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        updateRootView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateRootView();
    }

    public void updateRootView() {
        // Returns early when the fragment has no activity, because the screen metrics come from
        // the activity's window manager.
        if (getActivity() == null) {
            return;
        }

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        if (rootView != null) {
            // The root wraps its content and is centered, replacing any params it had before.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER;
            rootView.setLayoutParams(params);
        }

        if (webView != null) {
            // The WebView is 35 dp narrower than the screen, and its height is 80% of the screen
            // height minus 35 dp. For example, at 1080 by 1920 px, with 35 dp as 105 px, it is 975
            // by 1431 (1536 minus 105).
            int targetWidth = width - UIManager.dip2px(getActivity(), 35);
            int targetHeight = (int) (height * 0.8) - UIManager.dip2px(getActivity(), 35);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(targetWidth, targetHeight);
            params.bottomMargin = UIManager.dip2px(getActivity(), 10);
            webView.setLayoutParams(params);
        }


    }
}
