// Stand-in for the signed Core runtime's link to the mediation server (not in this repository): logs.
package com.tapsdk.tapad.internal.runtime;

import android.util.Log;

public final class MediationControlBridge {
    private MediationControlBridge() {
    }

    public static void submitRewardVerification(String trackId) {
        Log.i("MediationControlBridge", "reward verification " + trackId);
    }
}
