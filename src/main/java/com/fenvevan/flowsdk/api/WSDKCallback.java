package com.fenvevan.flowsdk.api;

import org.json.JSONObject;

/**
 * The one callback every SDK call answers through: a code and a JSON with "ret" and "msg".
 */
public interface WSDKCallback {
    /**
     * Called once per result; the captcha dialog calls it again for each failed try.
     */
    void onFinished(int code, JSONObject json);
}
