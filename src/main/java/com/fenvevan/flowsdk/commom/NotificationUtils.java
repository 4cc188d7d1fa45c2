package com.fenvevan.flowsdk.commom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Builds the SDK's notifications; from Android O on they go to the SDK's own channel.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "flow_sdk_notification";
    private static final String CHANNEL_NAME = "通知";
    private Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    /**
     * A builder for a notification showing title and content that opens pendingIntent when tapped
     * and then clears itself. The small icon is the app's, or the system info icon if it has none.
     */
    @SuppressWarnings("deprecation")
    public Notification.Builder getQuestionNotification(String title, String content, PendingIntent pendingIntent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Recreating an existing channel only updates its name; the importance set the first
            // time stays.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            // Below O there are no channels, so the deprecated builder without one is used.
            builder = new Notification.Builder(mContext);
        }
        // The icon is 0 when the app declares none; a notification without a valid small icon
        // cannot be posted.
        int icon = mContext.getApplicationInfo().icon;
        // Auto-cancel removes the notification once it is tapped and the intent has fired.
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }
}
