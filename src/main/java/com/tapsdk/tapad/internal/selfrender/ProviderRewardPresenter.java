/*
 * Builds a native reward ad's view tree on the host activity and wires its controls to the session
 * and the host events. show creates the session's root, stacks a creative root and an overlay root
 * in it, adds the root to the activity's content and binds the session to these roots. It then
 * adds close and mute buttons and reports onPresentationStarted. The returned presenter owns the
 * root: the close button only takes it off the screen, while dispose also releases the provider,
 * once.
 */
package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.runtime.plugin.ProviderAttributionSlots;
import com.tapsdk.tapad.internal.runtime.plugin.ProviderInteractionViews;

import java.util.Collections;

/**
 * Lays a native reward ad out on the host's activity: the provider's root holding a creative root
 * and an overlay root with a close control and a mute control.
 */
public final class ProviderRewardPresenter {
    private final ProviderRewardSession session;
    private final FrameLayout root;
    /**
     * Makes dispose run once. The close button does not set it, so a closed ad still needs dispose
     * to release the provider.
     */
    private boolean disposed;
    /**
     * Starts false, so the first mute click sends true and shows Unmute.
     */
    private boolean muted;

    private ProviderRewardPresenter(ProviderRewardSession session, FrameLayout root) {
        this.session = session;
        this.root = root;
    }

    public static ProviderRewardPresenter show(Activity activity, ProviderRewardSession session,
                                               ProviderRewardSession.HostEvents hostEvents,
                                               ProviderRewardLoadFacts loadFacts) {
        // The root is added with addContentView below, so the session must return a view that has
        // no parent.
        FrameLayout root = session.createRewardRoot(activity);
        FrameLayout creativeRoot = new FrameLayout(activity);
        FrameLayout overlayRoot = new FrameLayout(activity);
        // The order sets drawing order: the overlay, added last, draws above the creative.
        root.addView(creativeRoot, matchParent());
        root.addView(overlayRoot, matchParent());
        activity.addContentView(root, matchParent());
        FrameLayout slots = new FrameLayout(activity);
        // The attribution container sits bottom-start in the overlay. As the overlay's first child
        // it comes before the close button (index 1) and the mute button (index 2), which the
        // tests look up by index.
        overlayRoot.addView(slots, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        // The creative root serves as both the click view and the creative-click view; the
        // direct-download views are null, which reads as empty.
        session.bindReward(activity, overlayRoot, creativeRoot,
                new ProviderInteractionViews(Collections.singletonList(creativeRoot),
                        Collections.singletonList(creativeRoot), null),
                new ProviderAttributionSlots(slots), hostEvents);
        ProviderRewardPresenter presenter = new ProviderRewardPresenter(session, root);
        Button close = new Button(activity);
        close.setText("Close");
        // Close removes the root before telling the host; it leaves disposed false and the
        // provider still bound.
        close.setOnClickListener(view -> {
            presenter.removeRoot();
            hostEvents.onClose();
        });
        overlayRoot.addView(close, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        Button mute = new Button(activity);
        mute.setText("Mute");
        mute.setOnClickListener(view -> {
            presenter.muted = !presenter.muted;
            mute.setText(presenter.muted ? "Unmute" : "Mute");
            session.setRewardVideoMuted(presenter.muted);
        });
        overlayRoot.addView(mute, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        // Called last, after every view is in place and the session is bound.
        hostEvents.onPresentationStarted(activity);
        return presenter;
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        session.releaseRewardProvider();
        removeRoot();
    }

    private void removeRoot() {
        // Removing through the parent works whether or not the root is still attached; if close
        // already removed it, the parent is null and nothing happens.
        ViewParent parent = root.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(root);
        }
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }
}
