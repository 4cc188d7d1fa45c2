/*
 * Stand-in for MobTech's MobSDK: the shared entry of MobPush and MobLink. It keeps the application
 * context they work with and the user's answer to the privacy policy.
 */
package com.mob;

import android.content.Context;
import android.util.Log;

public class MobSDK {

    private static final String TAG = "MobSDK";

    private static volatile Context appContext;
    private static volatile boolean policyGranted;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        Log.d(TAG, "init package:" + appContext.getPackageName());
    }

    public static void submitPolicyGrantResult(boolean granted) {
        Log.d(TAG, "submitPolicyGrantResult granted:" + granted);
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }

    /** The application context given to init, null before it. */
    public static Context getContext() {
        return appContext;
    }
}
