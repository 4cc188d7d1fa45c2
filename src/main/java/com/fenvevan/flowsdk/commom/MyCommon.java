package com.fenvevan.flowsdk.commom;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.fenvevan.flowsdk.manager.SDKManager;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shared helpers: the channel config, app ids, request signing and small JSON conversions.
 */
public class MyCommon {
    private static final String TAG = "[MyCommon]";
    /** The channel config shipped in assets: one element per key. */
    private static final String CHANNEL_FILE = "flow_channel.xml";
    /**
     * Filled once by getChannelXml and never reloaded; null until the first call.
     */
    private static HashMap<String, String> channelMap = null;

    public static JSONObject jsonMsg(String msg) {
        // A failed put leaves the object empty instead of throwing.
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A value of the channel config, read once from assets; a missing key gives null.
     */
    public static synchronized String getChannelXml(Context context, String key) {
        // A read error still caches whatever was parsed, so missing keys keep returning null until
        // the process restarts.
        if (channelMap == null) {
            HashMap<String, String> map = new HashMap<>();
            try (InputStream is = context.getAssets().open(CHANNEL_FILE)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // Only direct children of the root become keys; a later element with the same
                    // name overwrites the earlier value.
                    if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                        map.put(parser.getName(), parser.nextText().trim());
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.d(TAG + "channel config read fail msg:" + e.getMessage());
            }
            channelMap = map;
        }
        // Null for a key absent from the file, never "".
        return channelMap.get(key);
    }

    public static String getAppID(Context context) {
        return getChannelXml(context, "APP_ID");
    }

    public static String getAppKey(Context context) {
        return getChannelXml(context, "APP_KEY");
    }

    public static String getTtMediationAppId(Context context) {
        return getChannelXml(context, "TT_MEDIATION_APP_ID");
    }

    public static String getLockActivityFullVideoAdId(Context context) {
        return getChannelXml(context, "LOCK_FULL_VIDEO_AD_ID");
    }

    public static String getLockActivityNativeAdId(Context context) {
        return getChannelXml(context, "LOCK_NATIVE_AD_ID");
    }

    /**
     * The game's version given to init, or the package's own version before that.
     */
    public static String getAppv(Context context) {
        // The value saved by init wins; an empty stored value counts as unset.
        String appv = SpUtil.getInstance().getSpData(context, "appv", "appv");
        return TextUtils.isEmpty(appv) ? getApkVersion(context) : appv;
    }

    public static String getApkVersion(Context context) {
        try {
            // versionName can itself be null when the manifest declares none; only lookup errors
            // give "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static JSONObject getFlowDeviceInfo(Context context) {
        return SDKManager.getInstance().getInitJson(context);
    }

    /**
     * md5 of every param but "sign", sorted by key as "k=v" joined with "&", then "&key=" and the
     * app key.
     */
    public static String getSign(HashMap<String, Object> params, String appKey) {
        // Example: {b=2, a=1, sign=x} with app key K signs "a=1&b=2&key=K"; empty params sign
        // "&key=K".
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by key and throws on a null key.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey().equals("sign")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Values go in through String.valueOf, so null becomes "null" and nothing is
            // URL-encoded.
            sb.append(entry.getKey()).append("=").append(String.valueOf(entry.getValue()));
        }
        sb.append("&key=").append(appKey);
        return Cryptography.md5(sb.toString());
    }

    public static String getUrlFileName(String url) {
        // Query and fragment are ignored: ".../a/b.apk?x=1" gives "b.apk"; a url without a path
        // gives "".
        String path = Uri.parse(url).getLastPathSegment();
        return path == null ? "" : path;
    }

    /**
     * The top-level entries of a JSON object string; an empty map when it is not one.
     */
    public static HashMap<String, Object> jsonLoop(String json) {
        // Anything that is not a JSON object string, null included, gives an empty map.
        HashMap<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their JSON types: nested objects and arrays stay JSONObject and
                // JSONArray, JSON null is JSONObject.NULL.
                map.put(key, jsonObject.get(key));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return map;
    }

    public static HashMap<String, String> jsonToMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : jsonLoop(json).entrySet()) {
            // Nested objects turn into their JSON text and JSON null into "null".
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }
}
