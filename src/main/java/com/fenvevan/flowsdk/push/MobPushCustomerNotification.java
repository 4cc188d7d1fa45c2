/*
 * Builds the status bar notification for each incoming MobPush message. getNotification takes the
 * message's "pushData" extra, or the "data" extra when that is empty, and wraps a launcher intent
 * carrying that string in a PendingIntent. getAppOpenIntentByPackageName finds this app's launcher
 * activity by querying all launcher activities and matching the package name. It tags the intent
 * with sdk_notification extras so the launched activity can tell it was opened from a
 * notification.
 */
package com.fenvevan.flowsdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushTailorNotification;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.commom.NotificationUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 处理自定义通知到栏
 */

public class MobPushCustomerNotification extends MobPushTailorNotification {
    private static final String TAG = "[MobPushCustomerNotification]";

    @Override
    public Notification getNotification(Context context, NotificationManager notificationManager, MobPushNotifyMessage mobPushNotifyMessage) {
        LogUtil.d(TAG + "mobPushNotifyMessage:" + mobPushNotifyMessage.toString());
        HashMap<String, String> mobPushNotifyMessageExtras = mobPushNotifyMessage.getExtrasMap();
        String myData = mobPushNotifyMessageExtras.get("data");
        String pushData = mobPushNotifyMessageExtras.get("pushData");
        // An absent data extra becomes "", so dataLast is never null and its hashCode below cannot
        // throw.
        if(TextUtils.isEmpty(myData)) {
            myData = "";
        }

        String dataLast;
        // pushData wins when non-empty: data="a", pushData="" gives "a"; data="a", pushData="b"
        // gives "b".
        if(TextUtils.isEmpty(pushData)) {
            dataLast = myData;
        }else{
            dataLast = pushData;
        }

        // 获取PendingIntent
        // The request code comes from the data, so notifications with other data keep their own
        // PendingIntent instead of sharing (and updating) one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, dataLast.hashCode(), getAppOpenIntentByPackageName(context, dataLast, MyCommon.getPackageName(context)), PendingIntent.FLAG_UPDATE_CURRENT);

        // Title and content come straight from the push message; the click target is the
        // PendingIntent built above.
        return new NotificationUtils(context).getQuestionNotification(mobPushNotifyMessage.getTitle(), mobPushNotifyMessage.getContent(), contentIntent).build();
    }

    /**
     * 跳转到langcher加载
     * @param context
     * @param data
     * @param packageName
     * @return
     */
    public Intent getAppOpenIntentByPackageName(Context context,String data, String packageName) {
        // Stays null when no launcher activity belongs to packageName.
        String mainAct = null;
        PackageManager pkgMag = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("sdk_notification", "sdk_notification");
        intent.putExtra("sdk_notification_data",data);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the launch start from a notification, outside any activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // The first match wins; launcher activities of other apps are skipped.
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            // Returns null when this package has no launcher activity.
            return null;
        }
        // Makes the intent explicit, so only this app's launcher activity receives it.
        intent.setComponent(new ComponentName(packageName, mainAct));

        return intent;
    }
}
