/*
 * Stand-in for MobTech's MobPush. There is no push server here: local notifications are posted for
 * real through NotificationManager and told to the receivers; openServerPush plays a server push
 * that the user opened; the registration id is made once per app install.
 */
package com.mob.pushsdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {

    private static final String TAG = "MobPush";
    private static final String PREFS = "mobpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String CHANNEL_ID = "mobpush_stand_in";
    private static final String CHANNEL_NAME = "Notifications";

    private static final List<MobPushReceiver> receivers = new CopyOnWriteArrayList<>();
    private static final Set<Integer> postedIds = Collections.synchronizedSet(new LinkedHashSet<Integer>());
    private static volatile Class<? extends MobPushTailorNotification> tailorClass;
    private static volatile boolean clickToLaunchMain = true;

    public static void addPushReceiver(MobPushReceiver receiver) {
        Log.d(TAG, "addPushReceiver " + receiver);
        receivers.add(receiver);
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        Log.d(TAG, "removePushReceiver " + receiver);
        receivers.removeAll(Collections.singleton(receiver));
    }

    public static void setTailorNotification(Class<? extends MobPushTailorNotification> tailor) {
        Log.d(TAG, "setTailorNotification " + tailor);
        tailorClass = tailor;
    }

    public static void setClickNotificationToLaunchMainActivity(boolean launch) {
        Log.d(TAG, "setClickNotificationToLaunchMainActivity " + launch);
        clickToLaunchMain = launch;
    }

    /** Answers on the main thread; "" when MobSDK.init has not run. */
    public static void getRegistrationId(final MobPushCallback<String> callback) {
        String id = "";
        Context context = MobSDK.getContext();
        if (context == null) {
            Log.d(TAG, "getRegistrationId before MobSDK.init");
        } else {
            synchronized (MobPush.class) {
                SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                id = sp.getString(KEY_REGISTRATION_ID, "");
                if (id.isEmpty()) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString(KEY_REGISTRATION_ID, id).commit();
                }
            }
            Log.d(TAG, "getRegistrationId " + id);
        }
        if (callback == null) {
            return;
        }
        final String answer = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(answer);
            }
        });
    }

    public static void addLocalNotification(MobPushLocalNotification local) {
        Log.d(TAG, "addLocalNotification " + local);
        Context context = MobSDK.getContext();
        if (context == null) {
            Log.d(TAG, "addLocalNotification before MobSDK.init, not posted");
            return;
        }
        MobPushNotifyMessage message = new MobPushNotifyMessage(newMessageId(), local.getTitle(),
                local.getContent(), local.getExtrasMap());
        int notificationId = local.getNotificationId();
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        Class<? extends MobPushTailorNotification> tailor = tailorClass;
        if (tailor != null) {
            try {
                notification = tailor.getDeclaredConstructor().newInstance()
                        .getNotification(context, nm, message);
            } catch (Throwable e) {
                Log.d(TAG, "tailor " + tailor.getName() + " failed: " + e);
            }
            if (notification == null) {
                Log.d(TAG, "tailor gave no notification, posting a plain one");
            }
        }
        if (notification == null) {
            notification = buildPlain(context, nm, message, notificationId);
        }
        nm.notify(notificationId, notification);
        postedIds.add(notificationId);
        Log.d(TAG, "posted notification id:" + notificationId + ", message:" + message);
        for (MobPushReceiver receiver : receivers) {
            receiver.onNotifyMessageReceive(context, message);
        }
    }

    public static void clearAllNotification() {
        Context context = MobSDK.getContext();
        List<Integer> ids;
        synchronized (postedIds) {
            ids = new ArrayList<>(postedIds);
            postedIds.clear();
        }
        Log.d(TAG, "clearAllNotification ids:" + ids);
        if (context == null) {
            return;
        }
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : ids) {
            nm.cancel(id);
        }
    }

    /**
     * Test hook: plays a push sent by the server and opened by the user, telling each receiver
     * onNotifyMessageOpenedReceive with a message of these values. Needs MobSDK.init first.
     */
    public static void openServerPush(String title, String content, HashMap<String, String> extras) {
        Context context = MobSDK.getContext();
        MobPushNotifyMessage message = new MobPushNotifyMessage(newMessageId(), title, content, extras);
        Log.d(TAG, "openServerPush " + message);
        if (context == null) {
            Log.d(TAG, "openServerPush before MobSDK.init, not delivered");
            return;
        }
        for (MobPushReceiver receiver : receivers) {
            receiver.onNotifyMessageOpenedReceive(context, message);
        }
    }

    @SuppressWarnings("deprecation")
    private static Notification buildPlain(Context context, NotificationManager nm,
            MobPushNotifyMessage message, int notificationId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setAutoCancel(true);
        if (clickToLaunchMain) {
            Intent launch = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launch.putExtra("msg", message);
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                builder.setContentIntent(
                        PendingIntent.getActivity(context, notificationId, launch, flags));
            } else {
                Log.d(TAG, "no launcher activity, the notification opens nothing");
            }
        }
        return builder.build();
    }

    private static String newMessageId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
