/*
 * Shows a full-screen splash ad. The view is built once, and the ad load is posted to the
 * container. Each load or ad callback stores a result code in retCode and closes the dialog.
 * dismiss() turns that code into a {ret, msg} JSON object for the callback and then clears the
 * callback, so only the first close is reported. The lifecycle methods add another way out: onStop
 * marks the dialog, and the next onResume closes it with code 1. The ad object is static and
 * shared across instances, and onDestroy destroys it.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.ui.UIManager;

import org.json.JSONObject;

/**
 * Full-screen splash dialog that loads the codeId splash into the static mTTSplashAd, shows it and
 * reports one result code to the callback when it is dismissed.
 */
public class SplashDialogFragment extends BaseDialog {

    private String TAG = "[SplashDialogFragment]";

    private FrameLayout rootView;
    private FrameLayout splashContainer;

    /**
     * Static, so the ad object outlives this instance; loadSplashAd overwrites it on every load,
     * and onDestroy destroys whichever one is current.
     */
    public static TTSplashAd mTTSplashAd = null;

    private String codeId;

    /**
     * Read by dismiss(), which maps it to the "msg" text; it stays 0 unless the ad's events or a
     * lifecycle path below set it.
     */
    private int retCode = 0; // 0_加载失败 1_播放完毕 2_加载超时 3_跳过 4_点击了广告
    /**
     * Set by onStop and checked in onResume; it stays false until the first onStop, so the first
     * onResume after creation does not close the dialog.
     */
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
        // The view and codeId are set up only on the first call; later calls return the same
        // rootView, so initView and the ad load run once per instance.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            codeId = getBundleInfo().getString("codeId");
            initView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // If more than one check here passes, only the first dismiss reaches the callback; the
        // later one only closes.
        if (mForceGoMain) {
            retCode = 1;
            dismiss();
        }
        if (isBaiduSplashAd && onPaused && baiduSplashAdClicked) {
            retCode = 1;
            dismiss();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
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

        // A retCode outside 0 to 4 still reaches the callback, with an empty msg; if a put throws,
        // the callback still gets whatever the object already holds.
        if (getCallBack() != null) {
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
            JSONObject jsonObject = new JSONObject();
            try {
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
            // 只回调一次, 之后的 dismiss 不再回调
            setCallBack(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG + "onDestroy");
        // The static ad is destroyed but the field is not reset to null; the next dialog replaces it
        // when it loads.
        if (mTTSplashAd != null) {
            mTTSplashAd.destroy();
        }
    }

    private void initView() {
        try {

            int layoutId = UIManager.getLayout(getActivity(), "sdk_splash_acticity");
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(layoutId, null);
            splashContainer = v.findViewById(UIManager.getID(getActivity(), "fl_sdk_splash_container"));
            // The load is posted rather than called directly because loadSplashAd sizes the ad
            // slot from the container's width and height, which read 0 before the view is laid
            // out.
            splashContainer.post(new Runnable() {
                @Override
                public void run() {

                    loadSplashAd();
                }
            });
            rootView.addView(v);
        } catch (Throwable e) {
            e.printStackTrace();
            dismiss();
        }

    }


    private void loadSplashAd() {

        // Each call builds a new ad for codeId and stores it in the static field.
        mTTSplashAd = new TTSplashAd(getActivity(), codeId);
        AdSlot adSlot = new AdSlot.Builder()
                .setImageAdSize(splashContainer.getWidth(), splashContainer.getHeight())
                .build();
        // Every end of the load and of the ad closes the dialog with its retCode.
        mTTSplashAd.loadAd(adSlot, new TTSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadFail(AdError adError) {
                LogUtil.d(TAG + "onSplashAdLoadFail msg:" + adError.message);
                retCode = 0;
                dismiss();
            }

            @Override
            public void onSplashAdLoadSuccess() {
                // The listener is attached only after a successful load; click, skip and ad
                // dismiss then map to codes 4, 3 and 1, and each closes the dialog at once.
                mTTSplashAd.setTTAdSplashListener(new TTSplashAdListener() {
                    @Override
                    public void onAdClicked() {
                        retCode = 4;
                        dismiss();
                    }

                    @Override
                    public void onAdShow() {
                        // Showing sets code 1 but does not close; if the dialog is later closed by
                        // onResume, it is reported as played to the end.
                        retCode = 1;
                    }

                    @Override
                    public void onAdSkip() {
                        retCode = 3;
                        dismiss();
                    }

                    @Override
                    public void onAdDismiss() {
                        retCode = 1;
                        dismiss();
                    }
                });
                //展示广告，并且传入广告展示的容器
                mTTSplashAd.showAd(splashContainer);
            }

            @Override
            public void onAdLoadTimeout() {
                retCode = 2;
                dismiss();
            }
        }, 3000);
    }
}
