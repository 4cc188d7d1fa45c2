/*
 * Stand-in for the GroMore mediation SDK class GMAdSlotBanner: the settings of a GMBannerAd
 * request. Here it only keeps what its builder was given.
 */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBanner {

    private final int bannerSize;
    private final int imageAdWidth;
    private final int imageAdHeight;
    private final int refreshTime;
    private final boolean allowShowCloseBtn;

    private GMAdSlotBanner(Builder builder) {
        this.bannerSize = builder.bannerSize;
        this.imageAdWidth = builder.imageAdWidth;
        this.imageAdHeight = builder.imageAdHeight;
        this.refreshTime = builder.refreshTime;
        this.allowShowCloseBtn = builder.allowShowCloseBtn;
    }

    public static class Builder {

        private int bannerSize;
        private int imageAdWidth;
        private int imageAdHeight;
        private int refreshTime;
        private boolean allowShowCloseBtn;

        public Builder setBannerSize(int bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            this.imageAdWidth = width;
            this.imageAdHeight = height;
            return this;
        }

        public Builder setRefreshTime(int refreshTime) {
            this.refreshTime = refreshTime;
            return this;
        }

        public Builder setAllowShowCloseBtn(boolean allowShowCloseBtn) {
            this.allowShowCloseBtn = allowShowCloseBtn;
            return this;
        }

        public GMAdSlotBanner build() {
            return new GMAdSlotBanner(this);
        }
    }
}
