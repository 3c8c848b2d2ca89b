// Stand-in for the iQIYI ad SDK: the init config; the app id and the privacy switches are kept.
package com.mcto.sspsdk;

public final class QySdkConfig {
    private String appId;
    private QyCustomMade customMade;

    public static Builder newAdConfig() {
        return new Builder();
    }

    public String getAppId() {
        return appId;
    }

    public QyCustomMade getQyCustomMade() {
        return customMade;
    }

    /** No-op: the stand-in makes no requests. */
    public void setForceRequestHttps(boolean force) {
    }

    public static final class Builder {
        private final QySdkConfig config = new QySdkConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder qyCustomMade(QyCustomMade customMade) {
            config.customMade = customMade;
            return this;
        }

        public QySdkConfig build() {
            return config;
        }
    }
}
