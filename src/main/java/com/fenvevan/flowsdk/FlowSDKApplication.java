package com.fenvevan.flowsdk;

import android.app.Application;
import android.content.Context;

import com.fenvevan.flowsdk.commom.TimeUtil;
import com.fenvevan.flowsdk.keep.LockReceiver;
import com.fenvevan.flowsdk.push.MobTechSdkManager;

/**
 * The app's Application: keeps the application context and the start time, and starts what the
 * SDK needs running with the app (push and deep link, the screen receiver).
 */
public class FlowSDKApplication extends Application {
    /**
     * Null until onCreate runs; it is the Application context, so holding it statically does not
     * pin an Activity.
     */
    private static Context mContext;
    private static String startTime = "";

    public static Context getMyApplicationContext() {
        return mContext;
    }

    public static String getStartTime() {
        return startTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything started below can already read getMyApplicationContext.
        mContext = getApplicationContext();
        // Unix seconds as a string; reads "" until onCreate has run.
        startTime = TimeUtil.unixTimeString();
        MobTechSdkManager.getInstance().init(this);
        LockReceiver.register(this);
    }
}
