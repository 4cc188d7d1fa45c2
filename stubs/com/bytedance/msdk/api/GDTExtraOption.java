/*
 * Stand-in for the GroMore mediation SDK class GDTExtraOption: GDT (Tencent) specific video
 * settings. Here it only keeps what its builder was given.
 */
package com.bytedance.msdk.api;

public class GDTExtraOption {

    private final boolean autoPlayMuted;
    private final boolean detailPageMuted;
    private final boolean enableDetailPage;
    private final boolean enableUserControl;
    private final int maxVideoDuration;
    private final int minVideoDuration;
    private final int autoPlayPolicy;
    private final int downAppConfirmPolicy;
    private final int browserType;

    private GDTExtraOption(Builder builder) {
        this.autoPlayMuted = builder.autoPlayMuted;
        this.detailPageMuted = builder.detailPageMuted;
        this.enableDetailPage = builder.enableDetailPage;
        this.enableUserControl = builder.enableUserControl;
        this.maxVideoDuration = builder.maxVideoDuration;
        this.minVideoDuration = builder.minVideoDuration;
        this.autoPlayPolicy = builder.autoPlayPolicy;
        this.downAppConfirmPolicy = builder.downAppConfirmPolicy;
        this.browserType = builder.browserType;
    }

    public static class Builder {

        private boolean autoPlayMuted;
        private boolean detailPageMuted;
        private boolean enableDetailPage;
        private boolean enableUserControl;
        private int maxVideoDuration;
        private int minVideoDuration;
        private int autoPlayPolicy;
        private int downAppConfirmPolicy;
        private int browserType;

        public Builder setGDTAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public Builder setGDTDetailPageMuted(boolean detailPageMuted) {
            this.detailPageMuted = detailPageMuted;
            return this;
        }

        public Builder setGDTEnableDetailPage(boolean enableDetailPage) {
            this.enableDetailPage = enableDetailPage;
            return this;
        }

        public Builder setGDTEnableUserControl(boolean enableUserControl) {
            this.enableUserControl = enableUserControl;
            return this;
        }

        public Builder setGDTMaxVideoDuration(int maxVideoDuration) {
            this.maxVideoDuration = maxVideoDuration;
            return this;
        }

        public Builder setGDTMinVideoDuration(int minVideoDuration) {
            this.minVideoDuration = minVideoDuration;
            return this;
        }

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public Builder setDownAPPConfirmPolicy(int downAppConfirmPolicy) {
            this.downAppConfirmPolicy = downAppConfirmPolicy;
            return this;
        }

        public Builder setBrowserType(int browserType) {
            this.browserType = browserType;
            return this;
        }

        public GDTExtraOption build() {
            return new GDTExtraOption(this);
        }
    }
}
