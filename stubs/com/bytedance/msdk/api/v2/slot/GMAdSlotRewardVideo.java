/*
 * Stand-in for the GroMore mediation SDK class GMAdSlotRewardVideo: the settings of a GMRewardAd
 * request. Here it only keeps what its builder was given.
 */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotRewardVideo {

    private final boolean muted;
    private final float volume;
    private final GMAdSlotGDTOption gdtOption;
    private final String userId;
    private final int orientation;

    private GMAdSlotRewardVideo(Builder builder) {
        this.muted = builder.muted;
        this.volume = builder.volume;
        this.gdtOption = builder.gdtOption;
        this.userId = builder.userId;
        this.orientation = builder.orientation;
    }

    public static class Builder {

        private boolean muted;
        private float volume;
        private GMAdSlotGDTOption gdtOption;
        private String userId;
        private int orientation;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption gdtOption) {
            this.gdtOption = gdtOption;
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

        public GMAdSlotRewardVideo build() {
            return new GMAdSlotRewardVideo(this);
        }
    }
}
