/*
 * Stand-in for the GroMore mediation SDK class BaiduExtraOptions: Baidu-specific video settings.
 * Here it only keeps what its builder was given.
 */
package com.bytedance.msdk.api;

public class BaiduExtraOptions {

    private final int gdtExtraOption;
    private final boolean cacheVideoOnlyWifi;

    private BaiduExtraOptions(Builder builder) {
        this.gdtExtraOption = builder.gdtExtraOption;
        this.cacheVideoOnlyWifi = builder.cacheVideoOnlyWifi;
    }

    public static class Builder {

        private int gdtExtraOption;
        private boolean cacheVideoOnlyWifi;

        public Builder setGDTExtraOption(int gdtExtraOption) {
            this.gdtExtraOption = gdtExtraOption;
            return this;
        }

        public Builder setCacheVideoOnlyWifi(boolean cacheVideoOnlyWifi) {
            this.cacheVideoOnlyWifi = cacheVideoOnlyWifi;
            return this;
        }

        public BaiduExtraOptions build() {
            return new BaiduExtraOptions(this);
        }
    }
}
