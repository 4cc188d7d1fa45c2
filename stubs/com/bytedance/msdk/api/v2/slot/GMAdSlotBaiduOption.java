/*
 * Stand-in for the GroMore mediation SDK class GMAdSlotBaiduOption: Baidu options of a v2 ad slot,
 * made by GMAdOptionUtil.getGMAdSlotBaiduOption().build(). The code sets none, so it holds nothing.
 */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBaiduOption {

    private GMAdSlotBaiduOption() {
    }

    public static class Builder {

        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
