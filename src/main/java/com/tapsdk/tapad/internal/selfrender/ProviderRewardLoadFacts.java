/*
 * Wraps a loaded reward ad's request id and track id and renders them as a JSON object.
 */
package com.tapsdk.tapad.internal.selfrender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identifies the loaded reward ad to Core.
 */
public final class ProviderRewardLoadFacts {
    private final String requestId;
    private final String trackId;

    public ProviderRewardLoadFacts(String requestId, String trackId) {
        this.requestId = requestId;
        this.trackId = trackId;
    }

    /**
     * org.json's put removes a key whose value is null, so a null id leaves that key out rather
     * than storing null.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("request_id", requestId).put("track_id", trackId);
    }
}
