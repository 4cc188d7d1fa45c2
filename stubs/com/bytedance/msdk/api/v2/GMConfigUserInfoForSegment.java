/*
 * Stand-in for the GroMore mediation SDK class GMConfigUserInfoForSegment: the user's sub-channel
 * and custom key/values used to pick an ad segment. Here it only keeps them.
 */
package com.bytedance.msdk.api.v2;

import java.util.Map;

public class GMConfigUserInfoForSegment {

    private String subChannel;
    private Map<String, String> customInfos;

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setCustomInfos(Map<String, String> customInfos) {
        this.customInfos = customInfos;
    }

    public Map<String, String> getCustomInfos() {
        return customInfos;
    }
}
