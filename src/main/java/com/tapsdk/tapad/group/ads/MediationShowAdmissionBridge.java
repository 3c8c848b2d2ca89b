package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import com.tapsdk.tapad.internal.selfrender.RewardCapsuleHost;

import java.lang.ref.WeakReference;

/**
 * Lets one fullscreen ad be on screen at a time.
 */
final class MediationShowAdmissionBridge {
    private static WeakReference<AdapterAdCandidate<?>> holder = new WeakReference<>(null);

    private MediationShowAdmissionBridge() {
    }

    /**
     * Refused while the candidate is not valid, the activity is missing or finishing, or a
     * candidate (this one too) holds the fullscreen and is neither destroyed nor closed.
     */
    static synchronized boolean claimFullscreen(AdapterAdCandidate<?> candidate, int adType,
                                                Activity activity, boolean valid) {
        if (!valid || activity == null || activity.isFinishing()) {
            return false;
        }
        AdapterAdCandidate<?> current = holder.get();
        if (current != null && !current.isCandidateDestroyed() && !current.isCloseDispatched()) {
            return false;
        }
        holder = new WeakReference<>(candidate);
        RewardCapsuleHost.getInstance().watch(activity);
        return true;
    }
}
