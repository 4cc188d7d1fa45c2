/*
 * Stand-in for the GroMore mediation SDK class GMAdSlotFullVideo: the settings of a GMFullVideoAd
 * request. Here it only keeps what its builder was given.
 */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotFullVideo {

    private final GMAdSlotGDTOption gdtOption;
    private final GMAdSlotBaiduOption baiduOption;
    private final String userId;
    private final int orientation;

    private GMAdSlotFullVideo(Builder builder) {
        this.gdtOption = builder.gdtOption;
        this.baiduOption = builder.baiduOption;
        this.userId = builder.userId;
        this.orientation = builder.orientation;
    }

    public static class Builder {

        private GMAdSlotGDTOption gdtOption;
        private GMAdSlotBaiduOption baiduOption;
        private String userId;
        private int orientation;

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption gdtOption) {
            this.gdtOption = gdtOption;
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption baiduOption) {
            this.baiduOption = baiduOption;
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public GMAdSlotFullVideo build() {
            return new GMAdSlotFullVideo(this);
        }
    }
}
