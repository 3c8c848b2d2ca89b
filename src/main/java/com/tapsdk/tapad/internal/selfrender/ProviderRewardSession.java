/*
 * Declares what a presenter needs from a reward ad's provider: a root view to hold the ad, binding
 * of that root's overlay and creative areas with attribution slots and an event sink, updates to
 * the interaction views, muting and release.
 */
package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.runtime.plugin.ProviderAttributionSlots;
import com.tapsdk.tapad.internal.runtime.plugin.ProviderInteractionViews;

import java.util.List;

/**
 * A reward ad whose provider surface a presenter lays out on the host's activity.
 */
public interface ProviderRewardSession {
    FrameLayout createRewardRoot(Activity activity);

    void bindReward(Activity activity, FrameLayout overlayRoot, ViewGroup creativeRoot,
                    List<View> views, ProviderAttributionSlots attributionSlots,
                    ProviderEventSink eventSink);

    /**
     * The overload ProviderRewardPresenter calls; the views arrive grouped as click,
     * creative-click and direct-download lists.
     */
    void bindReward(Activity activity, FrameLayout overlayRoot, ViewGroup creativeRoot,
                    ProviderInteractionViews interactionViews,
                    ProviderAttributionSlots attributionSlots, ProviderEventSink eventSink);

    byte[] normalizedRewardCreative();

    boolean updateRewardInteractionViews(List<View> creativeViews, List<View> clickViews,
                                         List<View> directViews);

    boolean updateRewardCreativeViews(List<View> creativeViews);

    /**
     * The presenter calls this on each mute-button click with the new state, true first.
     */
    void setRewardVideoMuted(boolean muted);

    /**
     * Called from the presenter's dispose, at most once per presenter.
     */
    void releaseRewardProvider();

    /**
     * What the host hears of a presentation besides the provider's own events.
     */
    interface HostEvents extends ProviderEventSink {
        /**
         * The presenter calls this once show has laid out every view and bound the session.
         */
        void onPresentationStarted(Activity activity);

        void onRewardVerified(boolean success, int amount, String name, int code, String message,
                              String source);
    }
}
