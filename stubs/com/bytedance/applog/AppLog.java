/*
 * Stand-in for the AppLog SDK's AppLog (ByteDance analytics). init keeps the config and makes the
 * device, install and ssid ids once per app install (kept in the app's SharedPreferences), then
 * tells the registered observers; events and lifecycle calls are only logged.
 */
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AppLog {

    static final String TAG = "AppLog";
    private static final String PREFS = "applog_stand_in";

    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private static InitConfig config;
    private static volatile String did = "";
    private static volatile String iid = "";
    private static volatile String ssid = "";

    public static void init(Context context, InitConfig initConfig) {
        List<IDataObserver> toTell = new ArrayList<>();
        synchronized (AppLog.class) {
            config = initConfig;
            Log.d(TAG, "init config:" + initConfig);
            // Ids made here locally at random; the real AppLog gets them from its server.
            if (!did.isEmpty()) {
                Log.d(TAG, "init again, ids kept did:" + did + ", iid:" + iid);
                return;
            }
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String storedDid = sp.getString("did", "");
            if (storedDid.isEmpty()) {
                sp.edit()
                        .putString("did", newNumericId())
                        .putString("iid", newNumericId())
                        .putString("ssid", UUID.randomUUID().toString())
                        .commit();
            }
            did = sp.getString("did", "");
            iid = sp.getString("iid", "");
            ssid = sp.getString("ssid", "");
            Log.d(TAG, "ids did:" + did + ", iid:" + iid + ", ssid:" + ssid);
            toTell.addAll(observers);
        }
        for (IDataObserver observer : toTell) {
            observer.onIdLoaded(did, iid, ssid);
        }
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static void addDataObserver(IDataObserver observer) {
        boolean loaded;
        synchronized (AppLog.class) {
            observers.add(observer);
            loaded = !did.isEmpty();
        }
        Log.d(TAG, "addDataObserver, ids loaded:" + loaded);
        if (loaded) {
            observer.onIdLoaded(did, iid, ssid);
        }
    }

    /**
     * Only logged here; the real AppLog records and reports the event.
     */
    public static void onEventV3(String event, JSONObject params) {
        Log.d(TAG, "onEventV3 event:" + event + ", params:" + params);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    private static String newNumericId() {
        // A positive 18-digit number from a random UUID.
        long bits = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
        return String.valueOf(100000000000000000L + bits % 900000000000000000L);
    }
}
