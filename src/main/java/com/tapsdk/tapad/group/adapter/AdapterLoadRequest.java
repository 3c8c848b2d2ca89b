package com.tapsdk.tapad.group.adapter;

/**
 * What every load asks of a provider: the placement and how many ads.
 */
public final class AdapterLoadRequest {
    private final String placementId;
    private final int adCount;

    public AdapterLoadRequest(String placementId, int adCount) {
        this.placementId = placementId;
        this.adCount = adCount;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getAdCount() {
        return adCount;
    }
}
