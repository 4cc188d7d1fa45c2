/*
 * Stand-in for the GroMore mediation SDK class PangleNetworkRequestInfo: the Pangle app id and slot
 * id a splash request may fall back to. Here it only keeps the two ids.
 */
package com.bytedance.msdk.adapter.pangle;

public class PangleNetworkRequestInfo {

    private final String appId;
    private final String slotId;

    public PangleNetworkRequestInfo(String appId, String slotId) {
        this.appId = appId;
        this.slotId = slotId;
    }
}
