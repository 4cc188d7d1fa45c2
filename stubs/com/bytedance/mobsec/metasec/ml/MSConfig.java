/*
 * Stand-in for the MetaSec SDK's MSConfig (ByteDance security): the settings MSManagerUtils.init
 * is given. The Builder keeps the values it is given.
 */
package com.bytedance.mobsec.metasec.ml;

public class MSConfig {

    final String appId;
    final String license;
    final String bdDeviceId;
    final int clientType;
    final String channel;
    final String installId;
    final String sessionId;

    private MSConfig(Builder builder) {
        this.appId = builder.appId;
        this.license = builder.license;
        this.bdDeviceId = builder.bdDeviceId;
        this.clientType = builder.clientType;
        this.channel = builder.channel;
        this.installId = builder.installId;
        this.sessionId = builder.sessionId;
    }

    @Override
    public String toString() {
        return "MSConfig{appId=" + appId + ", license=" + license + ", bdDeviceId=" + bdDeviceId
                + ", clientType=" + clientType + ", channel=" + channel + ", installId=" + installId
                + ", sessionId=" + sessionId + "}";
    }

    public static class Builder {

        private final String appId;
        private final String license;
        private String bdDeviceId;
        private int clientType;
        private String channel;
        private String installId;
        private String sessionId;

        public Builder(String appId, String license) {
            this.appId = appId;
            this.license = license;
        }

        public Builder setBDDeviceID(String bdDeviceId) {
            this.bdDeviceId = bdDeviceId;
            return this;
        }

        public Builder setClientType(int clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setInstallID(String installId) {
            this.installId = installId;
            return this;
        }

        public Builder setSecssionID(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public MSConfig build() {
            return new MSConfig(this);
        }
    }
}
