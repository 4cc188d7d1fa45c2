/*
 * Stand-in for the GroMore mediation SDK interface TTSettingConfigCallback: told once the mediation
 * config has loaded (see TTMediationAdSdk.registerConfigCallback).
 */
package com.bytedance.msdk.api;

public interface TTSettingConfigCallback {

    void configLoad();
}
