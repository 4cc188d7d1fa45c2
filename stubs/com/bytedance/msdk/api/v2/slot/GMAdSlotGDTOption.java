/*
 * Stand-in for the GroMore mediation SDK class GMAdSlotGDTOption: GDT (Tencent) options of a v2
 * ad slot, made by GMAdOptionUtil.getGMAdSlotGDTOption().build(). The code sets none, so it holds
 * nothing.
 */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotGDTOption {

    private GMAdSlotGDTOption() {
    }

    public static class Builder {

        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
