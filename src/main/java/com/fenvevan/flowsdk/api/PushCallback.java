package com.fenvevan.flowsdk.api;

import android.content.Context;

import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;

/**
 * The push receiver events the SDK hands on to whoever registered through setPushCallback.
 */
public interface PushCallback {
    /**
     * Each method mirrors one push receiver event and receives that event's Context.
     */
    void onCustomMessageReceive(Context context, MobPushCustomMessage msg);

    void onNotifyMessageReceive(Context context, MobPushNotifyMessage msg);

    void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage msg);

    /**
     * Tag and alias results pass on the operation and errorCode the push SDK reported.
     */
    void onTagsCallback(Context context, String[] tags, int operation, int errorCode);

    void onAliasCallback(Context context, String alias, int operation, int errorCode);
}
