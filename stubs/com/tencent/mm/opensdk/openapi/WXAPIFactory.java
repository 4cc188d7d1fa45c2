/*
 * Stand-in for the WeChat OpenSDK's WXAPIFactory: makes the IWXAPI. Also holds the two test hooks:
 * whether WeChat counts as installed, and an error code for the next answer.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {

    static final String TAG = "WeChatSDK";

    private static volatile boolean wxAppInstalled = true;
    private static int nextErrCode = BaseResp.ErrCode.ERR_OK;

    /**
     * checkSignature is only logged in this stub; in the OpenSDK, true makes it check WeChat's app
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Log.d(TAG, "createWXAPI appId:" + appId + ", checkSignature:" + checkSignature);
        return new WXApiStandIn(context, appId);
    }

    /** Test hook: whether isWXAppInstalled answers true (the start value) or false. */
    public static void setWXAppInstalled(boolean installed) {
        Log.d(TAG, "setWXAppInstalled " + installed);
        wxAppInstalled = installed;
    }

    /**
     * Test hook: the next answer to sendReq carries this error code instead of ERR_OK. Only
     * ERR_AUTH_DENIED (-4, refused) and ERR_USER_CANCEL (-2, cancelled) are taken.
     */
    public static synchronized void failNextAnswer(int errCode) {
        if (errCode != BaseResp.ErrCode.ERR_AUTH_DENIED
                && errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            throw new IllegalArgumentException("errCode must be ERR_AUTH_DENIED or ERR_USER_CANCEL: "
                    + errCode);
        }
        Log.d(TAG, "failNextAnswer " + errCode);
        nextErrCode = errCode;
    }

    static boolean isInstalled() {
        return wxAppInstalled;
    }

    /** The error code for this answer; the hook is used up. */
    static synchronized int takeNextErrCode() {
        int errCode = nextErrCode;
        nextErrCode = BaseResp.ErrCode.ERR_OK;
        return errCode;
    }
}
