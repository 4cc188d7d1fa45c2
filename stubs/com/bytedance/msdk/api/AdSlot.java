/*
 * Stand-in for the GroMore mediation SDK class AdSlot: the settings of a native (list) or splash
 * request. The stand-in reads the ad count and the image size back when it loads native ads.
 */
package com.bytedance.msdk.api;

import android.widget.FrameLayout;

public class AdSlot {

    private final TTVideoOption videoOption;
    private final int adStyleType;
    private final int imageAdWidth;
    private final int imageAdHeight;
    private final int adCount;
    private final FrameLayout.LayoutParams gdtNativeAdLogoParams;

    private AdSlot(Builder builder) {
        this.videoOption = builder.videoOption;
        this.adStyleType = builder.adStyleType;
        this.imageAdWidth = builder.imageAdWidth;
        this.imageAdHeight = builder.imageAdHeight;
        this.adCount = builder.adCount;
        this.gdtNativeAdLogoParams = builder.gdtNativeAdLogoParams;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getImageAdWidth() {
        return imageAdWidth;
    }

    public int getImageAdHeight() {
        return imageAdHeight;
    }

    public static class Builder {

        private TTVideoOption videoOption;
        private int adStyleType;
        private int imageAdWidth;
        private int imageAdHeight;
        private int adCount = 1;
        private FrameLayout.LayoutParams gdtNativeAdLogoParams;

        public Builder setTTVideoOption(TTVideoOption videoOption) {
            this.videoOption = videoOption;
            return this;
        }

        public Builder setAdStyleType(int adStyleType) {
            this.adStyleType = adStyleType;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            this.imageAdWidth = width;
            this.imageAdHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setGdtNativeAdLogoParams(FrameLayout.LayoutParams params) {
            this.gdtNativeAdLogoParams = params;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
