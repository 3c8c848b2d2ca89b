/*
 * A process-wide singleton that maps each observed candidate to the elapsed-realtime time its
 * observation began; begin and end are synchronized, so several threads can share the map. Weak
 * keys let a candidate that is never ended be garbage-collected.
 */
package com.tapsdk.tapad.group.ads;

import android.os.SystemClock;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Marks the candidates whose provider surface is under observation, and reports how long each
 * one was observed.
 */
final class IoniaProviderTouchObserver {
    private static final IoniaProviderTouchObserver INSTANCE = new IoniaProviderTouchObserver();

    private final Map<AdapterAdCandidate<?>, Long> startedAtMs = new WeakHashMap<>();

    static IoniaProviderTouchObserver get() {
        return INSTANCE;
    }

    synchronized void begin(AdapterAdCandidate<?> candidate) {
        // Only the first begin counts; a repeat keeps the earlier start time.
        if (!startedAtMs.containsKey(candidate)) {
            startedAtMs.put(candidate, SystemClock.elapsedRealtime());
        }
    }

    synchronized void end(AdapterAdCandidate<?> candidate) {
        Long startedAt = startedAtMs.remove(candidate);
        // An end without a begin, or a second end, reports nothing.
        if (startedAt != null) {
            MediationEffects.report(candidate, "ionia_touch_observation",
                    "observed_ms", SystemClock.elapsedRealtime() - startedAt);
        }
    }
}
