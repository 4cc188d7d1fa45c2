/*
 * Wraps MobPush for the SDK. init registers one receiver that logs each push event and forwards it
 * to the PushCallback set by registerPushCallback; for an opened notification it also saves the
 * extras as JSON in preferences. onCreate checks an activity's launch intent for a pushed message
 * with a "url" extra and opens that URL in PushWebViewActivity. sendMobNotification turns a JSON
 * string into a local notification, while removeReceiver and clearAllNotification undo the
 * registration and clear shown notifications. The receiver writes with mContext, so init must run
 * before any push is opened.
 */
package com.fenvevan.flowsdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushLocalNotification;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.mob.pushsdk.MobPushTailorNotification;
import com.fenvevan.flowsdk.api.PushCallback;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.SpUtil;
import com.fenvevan.flowsdk.view.activity.PushWebViewActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class MobPushSdkModule{
    private static String TAG = "[MobPushSdkModule]";
    private static MobPushSdkModule instance = new MobPushSdkModule();
    /**
     * Fixed id shared by every local notification sent from this class.
     */
    private static final int notifyId = 789456123;
    public static MobPushSdkModule getInstance() {
        return instance;
    }
    private boolean isInit = false;
    /**
     * Set by init; the receiver uses it to save opened-notification data.
     */
    private Context mContext;


    /**
     * Registers the shared receiver, sets MobPushCustomerNotification as the notification and lets
     * a notification click launch the main activity. Call this once, since every call adds the
     * receiver again.
     */
    public void init(Context context) {
        mContext = context;
        isInit = true;
        LogUtil.d(TAG + "init PushReceiver");
        MobPush.addPushReceiver(mobPushReceiver);
        // Lets a notification click open the main activity, where onCreate can then read the
        // message from the launch intent.
        MobPush.setClickNotificationToLaunchMainActivity(true);
        setCustomerNotification(MobPushCustomerNotification.class);
    }

    /**
     * Any throwable from MobPush is printed and swallowed, so a failure here never stops init.
     */
    public <T extends MobPushTailorNotification> void setCustomerNotification(Class<T> custom) {
        try {
            MobPush.setTailorNotification(custom);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Call from the launching activity's onCreate so a notification click that started it is
     * routed to the web view.
     */
    public void onCreate(Activity activity) {
        dealPushResponse(activity, activity.getIntent());
    }

    /**
     * Holds a single listener: a later registerPushCallback replaces the earlier one, and null
     * means events are only logged.
     */
    private PushCallback callback;
    public void registerPushCallback(PushCallback callback) {
        this.callback = callback;
    }

    /**
     * Each override logs and forwards only when a callback is set; events that arrive before
     * registration are not kept for later.
     */
    private final MobPushReceiver mobPushReceiver = new MobPushReceiver() {
        @Override
        public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushNotifyMessage) {
            LogUtil.d(TAG + "onCustomMessageReceive mobPushNotifyMessage:" + mobPushNotifyMessage.toString());
            if (callback != null) {
                callback.onCustomMessageReceive(context, mobPushNotifyMessage);
            }
        }

        @Override
        public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
            LogUtil.d(TAG + "onNotifyMessageReceive mobPushNotifyMessage:" + mobPushNotifyMessage.toString());
            if (callback != null) {
                callback.onNotifyMessageReceive(context, mobPushNotifyMessage);
            }
        }

        @Override
        public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
            LogUtil.d(TAG + "onNotifyMessageOpenedReceive mobPushNotifyMessage:" + mobPushNotifyMessage.toString());

            HashMap<String, String> hashMap = mobPushNotifyMessage.getExtrasMap();
            // A null extras map skips the save, but the callback below still fires.
            if(mobPushNotifyMessage.getExtrasMap() != null) {
                try {
                    // Each extra becomes a JSON string member, e.g. the map {url=x} is saved as
                    // {"url":"x"}.
                    JSONObject jsonObject = new JSONObject(hashMap);
                    SpUtil.getInstance().saveSp(mContext, "pushOpenData", "pushOpenData", jsonObject.toString());
                }catch (Throwable e){
                    e.printStackTrace();
                }

            }
            if (callback != null) {
                callback.onNotifyMessageOpenedReceive(context, mobPushNotifyMessage);
            }
        }

        @Override
        public void onTagsCallback(Context context, String[] strings, int i, int i1) {
            LogUtil.d(TAG + "onTagsCallback strings:" + Arrays.toString(strings) + ",i:" + i + ",i1:" + i1);
            if (callback != null) {
                callback.onTagsCallback(context, strings, i, i1);
            }
        }

        @Override
        public void onAliasCallback(Context context, String s, int i, int i1) {
            LogUtil.d(TAG + "onAliasCallback s:" + s + ",i:" + i + ",i1:" + i1);
            if (callback != null) {
                callback.onAliasCallback(context, s, i, i1);
            }
        }

    };

    /**
     * 处理数据点击
     * @param context
     * @param intent
     */
    private void dealPushResponse(Context context, Intent intent) {
        // A null intent, a missing extras bundle or an empty key set ends without action.
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle == null) {
                LogUtil.d(TAG + "PushResponse bundle的值为空" + bundle);
                return;
            }
            Set<String> keySets = bundle.keySet();
            if(keySets == null || keySets.isEmpty()) {
                return;
            }
            // The "msg" extra is cast to MobPushNotifyMessage; an intent without it is only
            // logged.
            MobPushNotifyMessage message = (MobPushNotifyMessage) bundle.get("msg");
            if(message != null){
                HashMap<String, String> extrasMap = message.getExtrasMap();
                String url = extrasMap.get("url");
                LogUtil.d(TAG + "PushResponse url:" + url);
                // Only a non-empty url opens the web view; the launch intent itself is reused, so
                // its other extras travel to PushWebViewActivity too.
                if(!TextUtils.isEmpty(url)) {
                    // setFlags replaces any existing flags; NEW_TASK lets a plain Context start
                    // the activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context, PushWebViewActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            }
            LogUtil.d(TAG + "PushResponse bundle===========================点击信息" + bundle.toString());
        }
    }

    public void removeReceiver() {
        MobPush.removePushReceiver(mobPushReceiver);
    }

    public void clearAllNotification() {
        try {
            MobPush.clearAllNotification();
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Expects JSON such as {"title":"t","content":"c","data":{...}}. A missing title or content
     * becomes "" through optString, and "data" is added to the extras only when it is a JSON
     * object.
     */
    public void sendMobNotification(String msgString) {
        HashMap<String, String> exers = new HashMap<>();
        // Marks the extras so this message can be told apart from a server push.
        exers.put("localNotification", "true");
        LogUtil.d(TAG + "sendMobNotification");
        try {
            JSONObject jsonObject = new JSONObject(msgString);
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("content");
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if(dataObject != null) {
                exers.put("data", dataObject.toString());
            }
            MobPushLocalNotification localNotification = new MobPushLocalNotification();
            localNotification.setTitle(title);
            localNotification.setContent(content);
            localNotification.setNotificationId(notifyId);
            localNotification.setExtrasMap(exers);

            MobPush.addLocalNotification(localNotification);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "sendMobNotification err msg:" + e.getMessage());
        }
    }

}
