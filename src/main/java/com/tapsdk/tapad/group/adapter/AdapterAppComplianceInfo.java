/*
 * An immutable holder for the app details that a native feed session returns from
 * getComplianceInfo: name, version, developer, three policy links and one extra string.
 */
package com.tapsdk.tapad.group.adapter;

/**
 * The facts about a downloadable app that must be shown beside its ad.
 */
public final class AdapterAppComplianceInfo {
    private final String appName;
    private final String appVersion;
    private final String developer;
    private final String privacyUrl;
    private final String functionDescUrl;
    private final String permissionUrl;
    /**
     * An unstructured string that this class only stores; nothing here parses it.
     */
    private final String extra;

    /**
     * Each value is stored exactly as given, with no check, so any getter may return null or an
     * empty string and display code must allow for that.
     */
    public AdapterAppComplianceInfo(String appName, String appVersion, String developer,
                                    String privacyUrl, String functionDescUrl,
                                    String permissionUrl, String extra) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.developer = developer;
        this.privacyUrl = privacyUrl;
        this.functionDescUrl = functionDescUrl;
        this.permissionUrl = permissionUrl;
        this.extra = extra;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getFunctionDescUrl() {
        return functionDescUrl;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getExtra() {
        return extra;
    }
}
