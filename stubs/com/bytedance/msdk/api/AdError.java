/*
 * Stand-in for the GroMore mediation SDK class AdError: the code and message of a failed load or
 * show, handed to the failure callbacks.
 */
package com.bytedance.msdk.api;

public class AdError {

    private static final int ERROR_NOT_INITIALISED = 40001;
    private static final int ERROR_NO_AD_UNIT_ID = 40002;

    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Stand-in helper for the ad classes: the error a load of this unit gets (an empty unit id, or
     * the SDK not initialised), null when it loads.
     */
    public static AdError forLoad(String adUnitId) {
        if (adUnitId == null || adUnitId.length() == 0) {
            return new AdError(ERROR_NO_AD_UNIT_ID, "ad unit id is empty");
        }
        if (!TTMediationAdSdk.configLoadSuccess()) {
            return new AdError(ERROR_NOT_INITIALISED,
                    "GroMore SDK not initialised, cannot load unit " + adUnitId);
        }
        return null;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message='" + message + "'}";
    }
}
