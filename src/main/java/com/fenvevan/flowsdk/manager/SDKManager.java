package com.fenvevan.flowsdk.manager;

import android.content.Context;
import android.os.Build;

import com.fenvevan.flowsdk.commom.DeviceInfo;
import com.fenvevan.flowsdk.commom.MiitUtilsV1022;
import com.fenvevan.flowsdk.commom.SDKDataUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Holds the game's data map (setData) and builds the device JSON every request sends as "os".
 */
public class SDKManager {
    private static SDKManager instance = new SDKManager();
    private final HashMap<String, Object> dataMap = new HashMap<>();

    public static SDKManager getInstance() {
        return instance;
    }

    public JSONObject getInitJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("did", DeviceInfo.getInstance().getDeviceId(context));
            json.put("android_id", DeviceInfo.getInstance().getAndroidID(context));
            json.put("oaid", MiitUtilsV1022.getInstance().getOaid());
            json.put("channel", SDKDataUtil.getInstance().getChannel(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    public HashMap<String, Object> getDataMap() {
        return dataMap;
    }

    /**
     * Adds the entries to the map held, so each setData call keeps what earlier ones set.
     */
    public void setDataMap(HashMap<String, Object> map) {
        dataMap.putAll(map);
    }
}
