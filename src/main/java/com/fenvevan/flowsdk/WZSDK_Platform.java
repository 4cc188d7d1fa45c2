package com.fenvevan.flowsdk;

import com.fenvevan.flowsdk.manager.WZSdkManager;

/**
 * The SDK's public entry: the one WZSdkManager instance, which holds all of its calls and state.
 */
public class WZSDK_Platform {
    /**
     * Hands out the manager's own instance and adds nothing of its own.
     */
    public static WZSdkManager getInstance() {
        return WZSdkManager.getInstance();
    }
}
