package com.fenvevan.flowsdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mob.MobSDK;
import com.fenvevan.flowsdk.api.PushCallback;
import com.fenvevan.flowsdk.api.WSDKCallback;

/**
 * mobsdk管理接口
 */

public class MobTechSdkManager {
    /**
     * Shared entry point to the Mob SDK.
     */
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
        try {
            //进行初始化
            MobSDK.init(context);
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Never assigned in this class, so getRegisterId always returns "".
     */
    private String registrationId = "";
    public String getRegisterId() {
        return registrationId;
    }

    /**
     * This and the following methods do nothing here. getInvitationId returns "" regardless of any
     * saved invitation.
     */
    public void registerPushListener(PushCallback pushCallback) {
    }

    public void init(Context context) {
    }

    public void getRegistartionId(WSDKCallback wsdkCallback) {
    }

    public void onCreate(Activity activity) {
    }

    public void updateMobLinkNewIntent(Activity activity, Intent intent) {
    }

    public String getInvitationId() {
        return "";
    }

    public void clearAllNotification() {
    }

    public void submitMobPushPolicyGrantResult(boolean result) {
    }
}
