/*
 * Adds a load timeout to the common placement request for interstitial loads.
 */
package com.tapsdk.tapad.group.adapter;

public final class AdapterInterstitialLoadRequest {
    private final AdapterLoadRequest common;
    /**
     * Stored as given, with no unit conversion or range check, so zero or negative values reach
     * the loader unchanged.
     */
    private final long timeoutMillis;

    public AdapterInterstitialLoadRequest(AdapterLoadRequest common, long timeoutMillis) {
        this.common = common;
        this.timeoutMillis = timeoutMillis;
    }

    public AdapterLoadRequest getCommon() {
        return common;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
