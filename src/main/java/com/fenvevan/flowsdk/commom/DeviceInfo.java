package com.fenvevan.flowsdk.commom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

/**
 * Device facts the SDK sends and checks.
 */
public class DeviceInfo {
    /**
     * Created eagerly with the class; the cached device id lives only as long as the process.
     */
    private static DeviceInfo instance = new DeviceInfo();
    private String deviceId = "";

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * Loads the device id ahead of the first request, so later reads come from memory.
     */
    public void startLoadAdid(Context context) {
        getDeviceId(context);
    }

    public String getDeviceId(Context context) {
        // Cached only once non-empty, so an empty result is fetched again on the next call.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceInfoModel.getInstance().getDeviceID(context);
        }
        return deviceId;
    }

    public String getAndroidID(Context context) {
        // Never returns null: a missing id or any thrown error gives "".
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAndroidSDKLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static boolean isMIUI() {
        // Decided by the manufacturer alone, case ignored, not by the installed ROM.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when this app's process is the one in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or process list counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package counts; the app's other processes,
            // named "package:suffix", do not.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the top task shows one of this app's activities.
     */
    public static boolean isAppOnForeground2(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at the top task only; no task or no top activity gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    public static boolean isLandscape(Context context) {
        // Square and undefined orientations count as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
