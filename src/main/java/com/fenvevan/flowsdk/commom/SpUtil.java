package com.fenvevan.flowsdk.commom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file and key. Missing values read as "" and false.
 */
public class SpUtil {
    private static SpUtil instance = new SpUtil();

    public static SpUtil getInstance() {
        return instance;
    }

    private SharedPreferences sp(Context context, String fileName) {
        // MODE_PRIVATE: only this app can read the file.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void saveSp(Context context, String fileName, String key, String value) {
        // apply writes in the background; a read right after still sees the new value from memory.
        sp(context, fileName).edit().putString(key, value).apply();
    }

    public void saveSp(Context context, String fileName, String key, boolean value) {
        sp(context, fileName).edit().putBoolean(key, value).apply();
    }

    public String getSpData(Context context, String fileName, String key) {
        // A non-string stored under the key makes this throw ClassCastException.
        return sp(context, fileName).getString(key, "");
    }

    public boolean getBoolean(Context context, String fileName, String key) {
        return sp(context, fileName).getBoolean(key, false);
    }
}
