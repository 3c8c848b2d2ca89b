/*
 * Carries the host's media identity and privacy and permission flags to each provider's
 * initializer as one immutable value. It is assembled with the nested Builder: each setter stores
 * one field and returns the builder for chaining, and build copies the current values into a new
 * config. Fields that are never set keep Java defaults, so strings are null and every flag is
 * false, which leaves each permission off unless the host turns it on.
 */
package com.tapsdk.tapad.group.adapter;

/**
 * The host's media ids and privacy settings, handed to each provider's initializer.
 */
public final class AdapterInitConfig {
    private final String mediaId;
    private final String mediaName;
    private final boolean debug;
    /**
     * May be null when the host never supplies it; nothing here checks or derives it.
     */
    private final String oaid;
    /**
     * The flags from here through canListeningInstall are plain values passed on to providers;
     * nothing in this class links them or checks them against each other.
     */
    private final boolean canGetInstallList;
    private final boolean canUsePhoneState;
    private final boolean canUseAndroidId;
    private final boolean canUsePhoneMacAddress;
    private final boolean canUseLocation;
    private final boolean personalServerAd;
    private final boolean adxServerAd;
    private final boolean allowShowNotify;
    private final boolean canListeningInstall;

    /**
     * Private, so Builder.build is the only way to make a config; it reads the builder's fields
     * once, so the result does not follow later builder changes.
     */
    private AdapterInitConfig(Builder builder) {
        mediaId = builder.mediaId;
        mediaName = builder.mediaName;
        debug = builder.debug;
        oaid = builder.oaid;
        canGetInstallList = builder.canGetInstallList;
        canUsePhoneState = builder.canUsePhoneState;
        canUseAndroidId = builder.canUseAndroidId;
        canUsePhoneMacAddress = builder.canUsePhoneMacAddress;
        canUseLocation = builder.canUseLocation;
        personalServerAd = builder.personalServerAd;
        adxServerAd = builder.adxServerAd;
        allowShowNotify = builder.allowShowNotify;
        canListeningInstall = builder.canListeningInstall;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaName() {
        return mediaName;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getOaid() {
        return oaid;
    }

    public boolean isCanGetInstallList() {
        return canGetInstallList;
    }

    public boolean isCanUsePhoneState() {
        return canUsePhoneState;
    }

    public boolean isCanUseAndroidId() {
        return canUseAndroidId;
    }

    public boolean isCanUsePhoneMacAddress() {
        return canUsePhoneMacAddress;
    }

    public boolean isCanUseLocation() {
        return canUseLocation;
    }

    public boolean isPersonalServerAd() {
        return personalServerAd;
    }

    public boolean isAdxServerAd() {
        return adxServerAd;
    }

    public boolean isAllowShowNotify() {
        return allowShowNotify;
    }

    public boolean isCanListeningInstall() {
        return canListeningInstall;
    }

    /**
     * Mutable and unsynchronized, so it belongs to whichever thread sets it up. It can be reused:
     * each build captures the values set at that moment.
     */
    public static final class Builder {
        private String mediaId;
        private String mediaName;
        private boolean debug;
        private String oaid;
        private boolean canGetInstallList;
        private boolean canUsePhoneState;
        private boolean canUseAndroidId;
        private boolean canUsePhoneMacAddress;
        private boolean canUseLocation;
        private boolean personalServerAd;
        private boolean adxServerAd;
        private boolean allowShowNotify;
        private boolean canListeningInstall;

        /**
         * No setter validates its input, so null or empty ids go straight into the config, and
         * when a field is set twice the last call wins.
         */
        public Builder mediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder mediaName(String mediaName) {
            this.mediaName = mediaName;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder oaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder canGetInstallList(boolean canGetInstallList) {
            this.canGetInstallList = canGetInstallList;
            return this;
        }

        public Builder canUsePhoneState(boolean canUsePhoneState) {
            this.canUsePhoneState = canUsePhoneState;
            return this;
        }

        public Builder canUseAndroidId(boolean canUseAndroidId) {
            this.canUseAndroidId = canUseAndroidId;
            return this;
        }

        public Builder canUsePhoneMacAddress(boolean canUsePhoneMacAddress) {
            this.canUsePhoneMacAddress = canUsePhoneMacAddress;
            return this;
        }

        public Builder canUseLocation(boolean canUseLocation) {
            this.canUseLocation = canUseLocation;
            return this;
        }

        public Builder personalServerAd(boolean personalServerAd) {
            this.personalServerAd = personalServerAd;
            return this;
        }

        public Builder adxServerAd(boolean adxServerAd) {
            this.adxServerAd = adxServerAd;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            this.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder canListeningInstall(boolean canListeningInstall) {
            this.canListeningInstall = canListeningInstall;
            return this;
        }

        /**
         * For example, debug(true) then build, then debug(false) then build again, gives two
         * configs whose isDebug return true and false.
         */
        public AdapterInitConfig build() {
            return new AdapterInitConfig(this);
        }
    }
}
