/*
 * Wraps one loaded adapter session for mediation. It copies the session's metadata at
 * construction, gives itself a random track id, and MediationEffects attaches both ids to every
 * fact it reports. Teardown, guarded by an atomic flag, detaches and destroys the session. An
 * observation window, opened by beginIoniaWindow and closed by a delayed post on the main looper,
 * counts declared clicks and reports that count with how long the window was open.
 */
package com.tapsdk.tapad.group.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One loaded adapter session taking part in mediation. It is the session's event sink and owns
 * the session's teardown.
 */
abstract class AdapterAdCandidate<T extends AdapterAdSession> implements AdapterAdEventSink {
    /**
     * A single MediationEffects shared by all candidates; it has no fields, so sharing carries no
     * state between them.
     */
    private static final MediationEffects EFFECTS = new MediationEffects();

    private final T session;
    /**
     * Random for each candidate and sent with every fact, so facts from two candidates with the
     * same request id can still be told apart.
     */
    private final String trackId = UUID.randomUUID().toString();
    private final String requestId;
    private final Map<String, Object> extraInfo;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private volatile boolean closeDispatched;
    private boolean ioniaWindowOpen;
    private long ioniaWindowOpenedAtMs;
    private int ioniaDeclaredClicks;

    AdapterAdCandidate(T session) {
        this.session = session;
        // A missing request_id becomes an empty string so that reports never carry null; a
        // non-string value such as the Integer 42 becomes "42".
        this.extraInfo = new HashMap<>(session.getMetadata());
        Object value = extraInfo.get("request_id");
        this.requestId = value == null ? "" : String.valueOf(value);
    }

    T getSession() {
        return session;
    }

    String getTrackId() {
        return trackId;
    }

    String getRequestId() {
        return requestId;
    }

    /**
     * Returns a new copy on each call, so callers cannot change the stored metadata.
     */
    Map<String, Object> getDirichletExtraInfo() {
        return new HashMap<>(extraInfo);
    }

    /**
     * AdapterAdSession.isValid defaults to true, so for most sessions only destroy makes this
     * false.
     */
    public boolean isValid() {
        return !destroyed.get() && session.isValid();
    }

    boolean isCandidateDestroyed() {
        return destroyed.get();
    }

    boolean isCloseDispatched() {
        return closeDispatched;
    }

    public boolean usesProviderFullscreenSurface() {
        return false;
    }

    /**
     * Runs once: the hook first, then the session loses its sink and is destroyed.
     */
    public void destroy() {
        // compareAndSet lets exactly one caller through, even when calls come from several
        // threads; every later call returns here.
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }
        onBeforeSessionDestroy();
        session.setEventSink(null);
        session.destroy();
    }

    protected void onBeforeSessionDestroy() {
    }

    /**
     * Runs the callback at once on the main thread; from any other thread it is posted and runs
     * after this method has returned.
     */
    void dispatchCallback(Runnable callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run();
        } else {
            main.post(callback);
        }
    }

    MediationEffects effects() {
        return EFFECTS;
    }

    void dispatchCloseEffects() {
        // The flag is set before the fact is reported, and MediationShowAdmissionBridge reads it
        // to let another candidate claim the fullscreen.
        closeDispatched = true;
        effects().close(this);
    }

    void beginIoniaWindow() {
        // A second call while the window is open keeps the first start time and click count.
        if (ioniaWindowOpen) {
            return;
        }
        ioniaWindowOpen = true;
        ioniaWindowOpenedAtMs = SystemClock.elapsedRealtime();
        ioniaDeclaredClicks = 0;
        IoniaProviderTouchObserver.get().begin(this);
    }

    void markIoniaDeclaredClick(int count) {
        // Clicks declared while no window is open are dropped.
        if (ioniaWindowOpen) {
            ioniaDeclaredClicks += count;
        }
    }

    void scheduleIoniaWindowEnd(long delayMs) {
        main.postDelayed(() -> {
            // A later post after the window has closed does nothing. For example, a window opened
            // at 1000 ms and ended by a 500 ms delay reports an open_ms of about 500.
            if (!ioniaWindowOpen) {
                return;
            }
            ioniaWindowOpen = false;
            MediationEffects.report(this, "ionia_window", "declared_clicks", ioniaDeclaredClicks,
                    "open_ms", SystemClock.elapsedRealtime() - ioniaWindowOpenedAtMs);
        }, delayMs);
    }
}
