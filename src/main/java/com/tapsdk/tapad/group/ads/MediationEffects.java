/*
 * Turns candidate events into JSON facts and hands each one to CoreMediationTelemetryBridge. Every
 * fact starts with the effect name and the candidate's track and request ids and is followed by
 * pairs for that event. The instance methods are thin wrappers over the static report, which
 * AdapterAdCandidate and IoniaProviderTouchObserver also call directly.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import com.tapsdk.tapad.internal.runtime.CoreMediationTelemetryBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The facts a candidate's show, reward and close leave for the mediation server.
 */
final class MediationEffects {

    void spaceShow(AdapterAdCandidate<?> candidate, Activity activity) {
        // Records only the activity's class name, and keeps no reference to the instance.
        report(candidate, "space_show", "activity", activity.getClass().getName());
    }

    void codebitShow(AdapterAdCandidate<?> candidate, Activity activity) {
        report(candidate, "codebit_show", "activity", activity.getClass().getName());
    }

    void onRewardVerify(AdapterAdCandidate<?> candidate, boolean success, int amount, String name,
                        int code, String message, String source) {
        report(candidate, "reward_verify", "success", success, "amount", amount, "name", name,
                "code", code, "message", message, "reward_source", source);
    }

    void close(AdapterAdCandidate<?> candidate) {
        report(candidate, "close");
    }

    /**
     * Reports one fact: the effect, the candidate's ids, then the given key/value pairs.
     */
    static void report(AdapterAdCandidate<?> candidate, String effect, Object... keyValues) {
        // If building the fact throws a JSONException, the whole fact is dropped and nothing is
        // reported.
        try {
            JSONObject fact = new JSONObject()
                    .put("effect", effect)
                    .put("track_id", candidate.getTrackId())
                    .put("request_id", candidate.getRequestId());
            // Pairs are read two at a time and an odd trailing key is ignored; for example ("a",
            // 1, "b") adds only a=1. Each key must be a String or the cast throws.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                fact.put((String) keyValues[i], keyValues[i + 1]);
            }
            CoreMediationTelemetryBridge.report(fact);
        } catch (JSONException ignored) {
        }
    }
}
