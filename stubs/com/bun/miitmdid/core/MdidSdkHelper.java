/*
 * Stand-in for the MSA OAID SDK's MdidSdkHelper. InitSdk answers as a device without OAID support
 * does: it tells the listener OnSupport(false, null) and returns INIT_ERROR_DEVICE_NOSUPPORT.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    private static final String TAG = "MdidSdk";

    /** What InitSdk returns: this device does not support the ids. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * Always reports no support, unlike the real SDK on supported devices.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        Log.d(TAG, "InitSdk context:" + context + ", isLogOn:" + isLogOn + ", listener:" + listener
                + " -> device not supported");
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
