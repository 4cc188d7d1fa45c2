/*
 * Stand-in for MobPush's MobPushTailorNotification: an app's own notification builder. MobPush
 * makes an instance of the class set with MobPush.setTailorNotification to build what it posts.
 */
package com.mob.pushsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public abstract class MobPushTailorNotification {

    public abstract Notification getNotification(Context context,
            NotificationManager notificationManager, MobPushNotifyMessage message);
}
