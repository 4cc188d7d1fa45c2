package com.fenvevan.flowsdk.manager.ad;

import android.app.Activity;

import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.entity.MyRewardAd;
import com.fenvevan.flowsdk.network.MyRequestManager;
import com.fenvevan.flowsdk.network.SdkUrlApi;

import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 激励视频奖励校验
 */
public class AdUtils {

    private static final String TAG = "[AdUtils]";

    private static AdUtils instance = new AdUtils();

    public static AdUtils getInstance() {
        return instance;
    }

    /**
     * Asks the server to grant the reward. type ("1" after a reward video, "0" without an ad) and
     * the reward's options travel in the query. The callback gets the server's ret and its JSON; a
     * failed request answers code 0 with its msg.
     */
    public void rewardAdVerify(Activity activity, MyRewardAd rewardAd, String type, final WSDKCallback callback) {
        try {
            String url = SdkUrlApi.URL.REWARD_AD_VERIFY + "?type=" + type
                    + "&options=" + URLEncoder.encode(rewardAd.getOptions(), "utf-8");
            MyRequestManager.getInstance().getRewardAdVerify(activity, url, MyCommon.getPackageName(activity), new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, Object data) {
                    LogUtil.d(TAG + "rewardAdVerify data:" + data);
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        callback.onFinished(json.optInt("ret"), json);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        onFail(callback, "奖励校验返回异常 msg:" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int code, Call call, String msg) {
                    LogUtil.d(TAG + "rewardAdVerify fail msg:" + msg);
                    onFail(callback, msg);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            onFail(callback, "奖励校验请求异常 msg:" + e.getMessage());
        }
    }

    private void onFail(WSDKCallback callback, String msg) {
        try {
            JSONObject json = MyCommon.jsonMsg(msg);
            json.put("ret", 0);
            callback.onFinished(0, json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
