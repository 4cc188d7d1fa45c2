/*
 * Handles MobLink deep-link scene restores. init stores a context and registers the singleton as
 * the restore listener. willRestoreScene saves an incoming "invitation" value to shared
 * preferences and, when the ad SDK is initialised, tags the ad mediation user segment as invited.
 * When the SDK data map enables auto binding, it also binds that invitation to the saved login
 * token. getInvitationId reads back the value kept under the same preference name, and mContext is
 * null until init runs, so init must come before any other call.
 */
package com.fenvevan.flowsdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.mob.moblink.MobLink;
import com.mob.moblink.RestoreSceneListener;
import com.mob.moblink.Scene;
import com.fenvevan.flowsdk.FlowSDKApplication;
import com.fenvevan.flowsdk.commom.BindUtils;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.SDKDataUtil;
import com.fenvevan.flowsdk.commom.SpUtil;
import com.fenvevan.flowsdk.entity.LoginInfo;
import com.fenvevan.flowsdk.manager.SDKManager;
import com.fenvevan.flowsdk.manager.ad.TTAdUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 深度链接
 */

public class MobLinkSdkModule implements RestoreSceneListener {
    private static final String TAG = "[MobLinkSdkModule]";
    /**
     * Set by init and used for every preference read and write here.
     */
    private Context mContext;

    /**
     * Eagerly created singleton; MobTechSdkManager reaches this module only through getInstance.
     */
    private static final MobLinkSdkModule instance = new MobLinkSdkModule();
    public static MobLinkSdkModule getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.mContext = context;
        // Registers this instance so MobLink calls willRestoreScene, completeRestore and
        // notFoundScene.
        MobLink.setRestoreSceneListener(this);
    }

    public String getInvitationId() {
        return SpUtil.getInstance().getSpData(mContext, "invitation", "invitation");
    }

    public void updateNewIntent(Activity activity, Intent intent) {
        // Forwards an intent delivered to an already running activity; MobLink takes the intent
        // first and the activity second.
        MobLink.updateNewIntent( intent,activity);
    }

    /**
     * Returns null on every path, so MobLink is handed no activity class; the work is the side
     * effects of an "invitation" parameter. Any throwable in the body is caught and printed, so a
     * failing save or bind still ends in null.
     */
    @Override
    public Class<? extends Activity> willRestoreScene(Scene scene) {
        LogUtil.d(TAG + "willRestoreScene scene path:" + scene.path + ",scene params:" + scene.params);
        //此处可以对参数进行判断，如果是要自己处理界面，返回null
        if(scene.params.containsKey("invitation")) {
            try {
                Object invitationObject = scene.params.get("invitation");
                LogUtil.d(TAG + "invitation:" + invitationObject);
                // A key mapped to null is skipped without saving anything.
                if (invitationObject == null) {
                    return null;
                }
                LogUtil.d(TAG + "willRestoreScene return invitation is " + invitationObject.toString());
                // Stored in its string form, e.g. an Integer 42 is saved as "42".
                SpUtil.getInstance().saveSp(mContext, "invitation", "invitation", invitationObject.toString());
                HashMap<String, Object> dataMap = SDKManager.getInstance().getDataMap();

                // Runs only once the ad SDK reports itself initialised; the inner catch keeps a
                // failure here from skipping the bind below.
                if (TTAdUtils.sInit) {
                    try {
                        //用户信息进行传递
                        GMConfigUserInfoForSegment userInfoForSegment = new GMConfigUserInfoForSegment();
                        userInfoForSegment.setSubChannel(SDKDataUtil.getInstance().getChannel(FlowSDKApplication.getMyApplicationContext()));
                        Map<String, String> customMap = new HashMap<>();
                        // Marks the user segment as invited with the fixed value "1".
                        customMap.put("Invitation", "1");
                        userInfoForSegment.setCustomInfos(customMap);
                        GMMediationAdSdk.setUserInfoForSegment(userInfoForSegment);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                if (dataMap != null) {
                    Object objectBind = dataMap.get("auto_invite_bind");
                    // Auto binding runs only when the flag's string form is exactly "1", so
                    // Integer 1 or "1" match but "true" does not.
                    if (objectBind != null && objectBind.toString().equals("1")) {
                        LoginInfo loginInfo = new LoginInfo();
                        // Binds using the saved login token together with the invitation just
                        // received.
                        String token = SpUtil.getInstance().getSpData(mContext, "login_token", "login_token");
                        loginInfo.setToken(token);
                        BindUtils.bindInvite(FlowSDKApplication.getMyApplicationContext(), loginInfo, invitationObject.toString());
                        return null;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void completeRestore(Scene scene) {
        // Only logs; no state changes after a restore finishes.
        LogUtil.d(TAG + "completeRestore scene:" + scene);
    }

    @Override
    public void notFoundScene(Scene scene) {
        LogUtil.d(TAG + "notFoundScene scene:" + scene);
    }
}
