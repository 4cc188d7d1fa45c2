package com.fenvevan.flowsdk.commom;

import android.content.Context;

import com.fenvevan.flowsdk.FlowSDKApplication;

import org.json.JSONObject;

/**
 * The game's keyed storage (writeData/loadData) and the SDK data shipped in assets: the channel
 * and the ByteDance settings.
 */
public class SDKDataUtil {
    private static SDKDataUtil instance = new SDKDataUtil();
    private static final String DATA_FILE = "flow_sdk_data.json";
    private static final String STORE = "sdk_game_data";

    public static SDKDataUtil getInstance() {
        return instance;
    }

    public void saveData(String key, String data) {
        // Uses the Application context, so both store methods work only after
        // FlowSDKApplication.onCreate.
        SpUtil.getInstance().saveSp(FlowSDKApplication.getMyApplicationContext(), STORE, key, data);
    }

    public String getData(String key) {
        return SpUtil.getInstance().getSpData(FlowSDKApplication.getMyApplicationContext(), STORE, key);
    }

    /**
     * Reads and parses the asset on every call; a missing or malformed file gives an empty object.
     */
    private JSONObject sdkData(Context context) {
        AssetsUtil.getInstance().init(context);
        try {
            return new JSONObject(AssetsUtil.getInstance().getAssetsJsonFile(DATA_FILE));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public String getChannel(Context context) {
        // "" when the data has no "channel" key.
        return sdkData(context).optString("channel");
    }

    /**
     * The ByteDance settings as a JSON string holding "AppID"; "" when the data has none.
     */
    public String getByteDanceData(Context context) {
        JSONObject byteDance = sdkData(context).optJSONObject("bytedance");
        return byteDance == null ? "" : byteDance.toString();
    }
}
