/*
 * Facade over the Mob SDKs that the rest of the SDK calls. init starts MobSDK first and then
 * initialises the push and link modules; most other methods delegate to those two singletons. It
 * also caches the push registration id once MobPush returns it and reports that id to a
 * WSDKCallback.
 */
package com.fenvevan.flowsdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.fenvevan.flowsdk.api.PushCallback;
import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.LogUtil;

import org.json.JSONObject;

/**
 * mobsdk管理接口
 */

public class MobTechSdkManager {
    private static final MobTechSdkManager instance = new MobTechSdkManager();
    public static MobTechSdkManager getInstance() {
        return instance;
    }
    private static final String TAG = "[MobTechSdkManager]";
    /**
     * 初始化
     * @param context
     */
    public void mobSdkInit(Context context) {
        // Failures in MobSDK.init are printed and swallowed, so init still goes on to set up the
        // modules.
        try {
            //进行初始化
            MobSDK.init(context);
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Set when getRegistartionId answers; "" before that.
     */
    private String registrationId = "";
    /**
     * Returns "" until getRegistartionId has received an answer.
     */
    public String getRegisterId() {
        return registrationId;
    }

    /**
     * Stores the callback on the push module, which keeps only one.
     */
    public void registerPushListener(PushCallback pushCallback) {
        MobPushSdkModule.getInstance().registerPushCallback(pushCallback);
    }

    /**
     * Called at the app's start: the Mob SDK first, then the push and deep link modules.
     */
    public void init(Context context) {
        mobSdkInit(context);
        MobPushSdkModule.getInstance().init(context);
        MobLinkSdkModule.getInstance().init(context);
    }

    /**
     * Answers code 1 with {"pushId": id} on the main thread.
     */
    public void getRegistartionId(final WSDKCallback wsdkCallback) {
        // Asynchronous: the id arrives later in onCallback, which also caches it for
        // getRegisterId.
        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(String data) {
                try {
                    LogUtil.d(TAG + "getRegistrationId:" + data);
                    registrationId = data;
                    JSONObject json = new JSONObject();
                    json.put("pushId", data);
                    // A throwing callback is caught here, after registrationId has already been
                    // updated.
                    wsdkCallback.onFinished(1, json);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onCreate(Activity activity) {
        MobPushSdkModule.getInstance().onCreate(activity);
    }

    public void updateMobLinkNewIntent(Activity activity, Intent intent) {
        MobLinkSdkModule.getInstance().updateNewIntent(activity, intent);
    }

    public String getInvitationId() {
        return MobLinkSdkModule.getInstance().getInvitationId();
    }

    public void clearAllNotification() {
        MobPushSdkModule.getInstance().clearAllNotification();
    }

    /**
     * Passes the user's privacy consent result to MobSDK; exceptions are printed and swallowed.
     */
    public void submitMobPushPolicyGrantResult(boolean result) {
        try {
            MobSDK.submitPolicyGrantResult(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
