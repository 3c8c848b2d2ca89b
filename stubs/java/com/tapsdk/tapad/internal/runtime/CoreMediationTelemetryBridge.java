// Stand-in for the signed Core runtime's telemetry to the mediation server (not in this repository): logs.
package com.tapsdk.tapad.internal.runtime;

import android.util.Log;

import org.json.JSONObject;

public final class CoreMediationTelemetryBridge {
    private CoreMediationTelemetryBridge() {
    }

    public static void report(JSONObject json) {
        Log.i("CoreMediationTelemetry", String.valueOf(json));
    }
}
