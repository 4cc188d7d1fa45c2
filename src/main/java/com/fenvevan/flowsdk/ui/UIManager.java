package com.fenvevan.flowsdk.ui;

import android.content.Context;

import com.fenvevan.flowsdk.commom.DensityUtil;

/**
 * Looks resources up by name in the app's package, so the SDK's views need no R class of their
 * own. A missing name gives 0.
 */
public class UIManager {
    /**
     * Names resolve only against the host app's package, so every name must exist in the app's
     * resources. Callers should treat 0 as not found.
     */
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getColor(Context context, String name) {
        return get(context, name, "color");
    }

    public static int getString(Context context, String name) {
        return get(context, name, "string");
    }

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }
}
