package com.fenvevan.flowsdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.splash.TTSplashAd;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.ui.UIManager;

import org.json.JSONObject;

/**
 * Full-screen splash dialog that shows the ad held in the static mTTSplashAd and reports one
 * result code to the callback when it is dismissed.
 */
public class SplashDialogFragment extends BaseDialog {

    private String TAG = "[SplashDialogFragment]";

    private FrameLayout rootView;
    private FrameLayout splashContainer;

    public static TTSplashAd mTTSplashAd = null;

    private String codeId;

    /**
     * Read by dismiss(), which maps it to the "msg" text; it stays 0 unless a lifecycle path below
     * sets it.
     */
    private int retCode = 0; // 0_加载失败 1_播放完毕 2_加载超时 3_跳过 4_点击了广告
    private boolean mForceGoMain;

    private boolean isBaiduSplashAd = false;

    private boolean baiduSplashAdClicked = false;

    private boolean onPaused = false;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built once; a second onCreateView on the same instance returns the existing
        // root instead of loading the ad again.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            codeId = getBundleInfo().getString("codeId");
            initView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Set by onStop, so coming back to the foreground after the dialog was stopped closes the
        // splash with code 1.
        if (mForceGoMain) {
            retCode = 1;
            dismiss();
        }
        // Needs a pause first and a recorded click; isBaiduSplashAd and baiduSplashAdClicked are
        // only ever false in this class, so this branch does not fire here.
        if (isBaiduSplashAd && onPaused && baiduSplashAdClicked) {
            retCode = 1;
            dismiss();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any stop, including leaving the app through the ad, makes the next onResume dismiss the
        // splash.
        mForceGoMain = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        onPaused = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        LogUtil.d(TAG + "dismiss");

        // Without a callback nothing is reported and the container is not cleared.
        if (getCallBack() != null) {
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                // A retCode outside 0 to 4 is still reported, with an empty msg.
                String msg = "";
                if (retCode == 0) {
                    msg = "加载失败";
                } else if (retCode == 1) {
                    msg = "播放完毕";
                } else if (retCode == 2) {
                    msg = "加载超时";
                } else if (retCode == 3) {
                    msg = "跳过";
                } else if (retCode == 4) {
                    msg = "点击了广告";
                }
                jsonObject.put("ret", retCode);
                jsonObject.put("msg", msg);

            } catch (Throwable e) {
                e.printStackTrace();
            }
            getCallBack().onFinished(retCode, jsonObject);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG + "onDestroy");
        // The static ad is destroyed but the field is not reset to null, so a later dialog would
        // still see this instance.
        if (mTTSplashAd != null) {
            mTTSplashAd.destroy();
        }
    }

    private void initView() {
        try {

            int layoutId = UIManager.getLayout(getActivity(), "sdk_splash_acticity");
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(layoutId, null);
            splashContainer = (FrameLayout) v.findViewById(UIManager.getID(getActivity(), "fl_sdk_splash_container"));
            // Posting defers showAd until the container has been laid out.
            splashContainer.post(new Runnable() {
                @Override
                public void run() {

                    loadSplashAd();
                }
            });
            rootView.addView(v);
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure while inflating closes the dialog at once and reports retCode 0.
            dismiss();
        }

    }


    private void loadSplashAd() {

        // With no ad assigned the dialog stays open with an empty container.
        if (mTTSplashAd == null) {
            return;
        }

        // The listener is cleared, so ad events do not reach this dialog and do not change
        // retCode.
        mTTSplashAd.setTTAdSplashListener(null);
        //展示广告，并且传入广告展示的容器
        mTTSplashAd.showAd(splashContainer);
    }
}
