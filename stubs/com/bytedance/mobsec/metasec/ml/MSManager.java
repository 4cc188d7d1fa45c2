/*
 * Stand-in for the MetaSec SDK's MSManager: the security reporter for one app id. It keeps the
 * device and install ids it is given and logs each report with them.
 */
package com.bytedance.mobsec.metasec.ml;

import android.util.Log;

public class MSManager {

    static final String TAG = "MetaSec";

    private final String appId;
    private volatile String bdDeviceId;
    private volatile String installId;

    MSManager(MSConfig config) {
        this.appId = config.appId;
        this.bdDeviceId = config.bdDeviceId;
        this.installId = config.installId;
    }

    public void setBDDeviceID(String bdDeviceId) {
        Log.d(TAG, "setBDDeviceID appId:" + appId + ", bdDeviceId:" + bdDeviceId);
        this.bdDeviceId = bdDeviceId;
    }

    public void setInstallID(String installId) {
        Log.d(TAG, "setInstallID appId:" + appId + ", installId:" + installId);
        this.installId = installId;
    }

    /**
     * The scene is only written to logcat here; the MetaSec SDK sends the report.
     */
    public void report(String scene) {
        Log.d(TAG, "report appId:" + appId + ", scene:" + scene + ", bdDeviceId:" + bdDeviceId
                + ", installId:" + installId);
    }
}
