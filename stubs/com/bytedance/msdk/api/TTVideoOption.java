/*
 * Stand-in for the GroMore mediation SDK class TTVideoOption: video settings of a native request.
 * Here it only keeps what its builder was given.
 */
package com.bytedance.msdk.api;

public class TTVideoOption {

    private final boolean muted;
    private final float admobAppVolume;
    private final GDTExtraOption gdtExtraOption;
    private final BaiduExtraOptions baiduExtraOption;

    private TTVideoOption(Builder builder) {
        this.muted = builder.muted;
        this.admobAppVolume = builder.admobAppVolume;
        this.gdtExtraOption = builder.gdtExtraOption;
        this.baiduExtraOption = builder.baiduExtraOption;
    }

    public static class Builder {

        private boolean muted;
        private float admobAppVolume;
        private GDTExtraOption gdtExtraOption;
        private BaiduExtraOptions baiduExtraOption;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setAdmobAppVolume(float admobAppVolume) {
            this.admobAppVolume = admobAppVolume;
            return this;
        }

        public Builder setGDTExtraOption(GDTExtraOption gdtExtraOption) {
            this.gdtExtraOption = gdtExtraOption;
            return this;
        }

        public Builder setBaiduExtraOption(BaiduExtraOptions baiduExtraOption) {
            this.baiduExtraOption = baiduExtraOption;
            return this;
        }

        public TTVideoOption build() {
            return new TTVideoOption(this);
        }
    }
}
