/*
 * Adds a provider-preload flag and a timeout to the common placement request for splash loads.
 */
package com.tapsdk.tapad.group.adapter;

public final class AdapterSplashLoadRequest {
    private final AdapterLoadRequest common;
    private final boolean providerPreload;
    /**
     * Stored as given, with no range check, like every field in this class.
     */
    private final long timeoutMillis;

    public AdapterSplashLoadRequest(AdapterLoadRequest common, boolean providerPreload,
                                    long timeoutMillis) {
        this.common = common;
        this.providerPreload = providerPreload;
        this.timeoutMillis = timeoutMillis;
    }

    public AdapterLoadRequest getCommon() {
        return common;
    }

    public boolean isProviderPreload() {
        return providerPreload;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
