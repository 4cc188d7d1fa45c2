/*
 * Stand-in for the MetaSec SDK's MSManagerUtils: init makes and keeps one MSManager per app id;
 * get returns it (null before init for that app id).
 */
package com.bytedance.mobsec.metasec.ml;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MSManagerUtils {

    private static final Map<String, MSManager> managers = new ConcurrentHashMap<>();

    public static void init(Context context, MSConfig config) {
        Log.d(MSManager.TAG, "init config:" + config);
        managers.put(String.valueOf(config.appId), new MSManager(config));
    }

    public static MSManager get(String appId) {
        MSManager manager = managers.get(String.valueOf(appId));
        Log.d(MSManager.TAG, "get appId:" + appId + (manager == null ? " not initialised" : ""));
        return manager;
    }
}
