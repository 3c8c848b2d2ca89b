/*
 * Wraps one adapter reward session and passes the show, click, close and reward events it handles
 * through MediationRuntimeCoreBridge. Each event acts only when Core answers with the matching
 * named command. A session is either hosted, where the adapter shows itself and an exit-guard
 * presenter watches it, or native, where Core builds the surface through the inner
 * NativeCoreSession and ProviderRewardPresenter. The constructor points the adapter's event sink
 * at this object for hosted sessions and at that inner session for native ones. Terminal answers
 * or bridge errors clear the listener and destroy the candidate at most once.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.internal.runtime.MediationControlBridge;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeCoreBridge;
import com.tapsdk.tapad.internal.runtime.plugin.ProviderAttributionSlots;
import com.tapsdk.tapad.internal.runtime.plugin.ProviderInteractionViews;
import com.tapsdk.tapad.internal.selfrender.ProviderEventSink;
import com.tapsdk.tapad.internal.selfrender.ProviderRewardLoadFacts;
import com.tapsdk.tapad.internal.selfrender.ProviderRewardPresenter;
import com.tapsdk.tapad.internal.selfrender.ProviderRewardSession;

import java.util.List;

import org.json.JSONObject;

final class MediationRewardSession
        extends AdapterAdCandidate<AdapterRewardSession>
        implements ProviderRewardSession.HostEvents {
    /**
     * Delay in milliseconds passed to scheduleIoniaWindowEnd when a hosted provider reports close.
     */
    private static final long IONIA_PROVIDER_CLOSE_GRACE_MS = 500L;

    /**
     * Exactly one of hostedSession and nativeSession is non-null, chosen by the wrapped session's
     * runtime type in the constructor.
     */
    private final AdapterHostedRewardSession hostedSession;
    private final AdapterNativeRewardSession nativeSession;
    /**
     * Always created, even for hosted sessions, but registered as the adapter's event sink only
     * for native ones.
     */
    private final NativeCoreSession coreSession;
    /**
     * May be null; each dispatch copies it to a local first and skips the callback when it is
     * null. cleanupTerminalSession clears it.
     */
    private DirichletRewardVideoAd.RewardAdInteractionListener interactionListener;
    /**
     * Set only when a native session is shown, and disposed in onBeforeSessionDestroy.
     */
    private ProviderRewardPresenter providerPresenter;
    /**
     * Set only for hosted sessions. It is taken and nulled when a close is evaluated or the guard
     * is disposed, so it acts at most once.
     */
    private ProviderExitGuardPresenter exitGuardPresenter;

    public MediationRewardSession(AdapterRewardSession session) {
        super(session);
        coreSession = new NativeCoreSession();
        hostedSession = session instanceof AdapterHostedRewardSession
                ? (AdapterHostedRewardSession) session
                : null;
        nativeSession = session instanceof AdapterNativeRewardSession
                ? (AdapterNativeRewardSession) session
                : null;
        // It throws when the session implements both presentation interfaces or neither. Every
        // later branch relies on exactly one of the two fields being non-null.
        if ((hostedSession == null) == (nativeSession == null)) {
            throw new IllegalArgumentException(
                    "Reward session must expose exactly one presentation capability");
        }
        // Native sessions report events through coreSession, a NativeProviderEventRelay; hosted
        // sessions report straight to this object.
        getSession().setEventSink(nativeSession == null ? this : coreSession);
    }

    public void setRewardAdInteractionListener(
            DirichletRewardVideoAd.RewardAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        // If admission is refused, nothing is prepared and neither presenter is created.
        if (!MediationShowAdmissionBridge.claimFullscreen(
                this, 1, activity, isValid())) {
            return;
        }
        // Built once and shared by the exit guard and the native presenter.
        ProviderRewardLoadFacts loadFacts = buildRewardLoadFacts();
        if (hostedSession != null) {
            // Prepared before the adapter is shown, so the guard already exists when the
            // provider's show, click and close callbacks arrive.
            exitGuardPresenter = ProviderExitGuardPresenter.prepare(activity, loadFacts, this);
        }
        effects().spaceShow(this, activity);
        if (nativeSession != null) {
            // The native path does not call codebitShow here; it comes from onPresentationStarted,
            // since the presenter receives this object as its host events.
            providerPresenter = ProviderRewardPresenter.show(
                    activity, coreSession, this, loadFacts);
            return;
        }
        // On the hosted path, codebitShow is issued right before the adapter shows itself.
        effects().codebitShow(this, activity);
        hostedSession.show(activity);
    }

    @Override
    public void onPresentationStarted(Activity activity) {
        effects().codebitShow(this, activity);
    }

    /**
     * Opens the Ionia window for hosted sessions and forwards the show only
     * once Core answers with the onAdShow command.
     */
    @Override
    public void onShow(View view) {
        // The Ionia window opens before Core answers, so it starts even if Core later declines the
        // show.
        if (hostedSession != null) {
            beginIoniaWindow();
        }
        resolveSimpleCallback("show", "onAdShow", () -> {
            super.onShow(view);
            // The exit guard hears about the show only after the base show handling has run.
            onOriginalProviderShown();
            final DirichletRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
            if (listener == null) return;
            dispatchCallback(listener::onAdShow);
        });
    }

    @Override
    public void onClick(View view) {
        // The guard is told about the click at once, whatever Core answers.
        ProviderExitGuardPresenter guard = exitGuardPresenter;
        if (guard != null) {
            guard.onProviderClicked();
        }
        MediationRuntimeCoreBridge.resolveRewardCallback(
                callbackFact("click"),
                command -> {
                    if (isCandidateDestroyed()) {
                        return;
                    }
                    // A recordIoniaClickMarker answer only marks the click; neither base click
                    // handling nor the listener runs for it.
                    if (isCommand(command, "recordIoniaClickMarker")) {
                        markIoniaDeclaredClick(1);
                        return;
                    }
                    if (!isCommand(command, "onAdClick")) {
                        return;
                    }
                    super.onClick(view);
                    final DirichletRewardVideoAd.RewardAdInteractionListener listener =
                            interactionListener;
                    if (listener == null) {
                        return;
                    }
                    dispatchCallback(listener::onAdClick);
                });
    }

    @Override
    public void onCreativeClick(View view) {
        // Creative clicks go through the same Core resolution as ordinary clicks.
        onClick(view);
    }

    @Override
    public void onClose() {
        // Native sessions skip the Ionia and exit-guard steps and go straight to the final close
        // resolution.
        if (hostedSession == null) {
            resolveFinalClose();
            return;
        }
        // Touch observation ends and the window end is scheduled before Core is asked, so both
        // happen even when Core answers with an error.
        IoniaProviderTouchObserver.get().end(this);
        scheduleIoniaWindowEnd(IONIA_PROVIDER_CLOSE_GRACE_MS);
        MediationRuntimeCoreBridge.resolveRewardCallback(
                callbackFact("provider_close"),
                new MediationRuntimeCoreBridge.RewardCallbackCommandReceiver() {
                    @Override
                    public void onCommand(JSONObject command) {
                        // disposeRewardSession tears the session down without any close callback.
                        if (isCommand(command, "disposeRewardSession")) {
                            cleanupTerminalSession();
                            return;
                        }
                        if (!isCommand(command, "evaluateProviderClose")) {
                            return;
                        }
                        evaluateProviderClose();
                    }

                    @Override
                    public void onError(int operationFailure) {
                        cleanupTerminalSession();
                    }
                });
    }

    @Override
    public void onRewardVerify(
            boolean success,
            int amount,
            String name,
            int code,
            String message
    ) {
        // The overload without a source forwards an empty reward source.
        onRewardVerified(success, amount, name, code, message, "");
    }

    @Override
    public void onRewardVerified(
            boolean success,
            int amount,
            String name,
            int code,
            String message,
            String source
    ) {
        // Null strings become "". Any throwable from building the fact or calling the bridge is
        // swallowed, so no exception reaches the provider; the reward is then not resolved.
        try {
            MediationRuntimeCoreBridge.resolveRewardCallback(
                    callbackFact("reward")
                            .put("success", success)
                            .put("amount", amount)
                            .put("name", safe(name))
                            .put("code", code)
                            .put("message", safe(message))
                            .put("reward_source", safe(source)),
                    this::applyRewardCommand);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onBeforeSessionDestroy() {
        // The relay sink is cleared first so that provider events during teardown are not relayed.
        // The presenter field is nulled before dispose, so re-entry cannot dispose it twice.
        coreSession.clearProviderEventSink();
        disposeExitGuard();
        final ProviderRewardPresenter presenter = providerPresenter;
        providerPresenter = null;
        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    public boolean usesProviderFullscreenSurface() {
        return hostedSession != null;
    }

    private ProviderRewardLoadFacts buildRewardLoadFacts() {
        return new ProviderRewardLoadFacts(getRequestId(), getTrackId());
    }

    private void resolveFinalClose() {
        MediationRuntimeCoreBridge.resolveRewardCallback(
                callbackFact("close"),
                new MediationRuntimeCoreBridge.RewardCallbackCommandReceiver() {
                    @Override
                    public void onCommand(JSONObject command) {
                        if (isCommand(command, "disposeRewardSession")) {
                            cleanupTerminalSession();
                            return;
                        }
                        // disposeRewardSession is checked before the destroyed test;
                        // cleanupTerminalSession guards against repeats itself.
                        if (isCandidateDestroyed() || !isCommand(command, "onAdClose")) {
                            return;
                        }
                        dispatchCloseEffects();
                        final DirichletRewardVideoAd.RewardAdInteractionListener listener =
                                interactionListener;
                        if (listener == null) {
                            return;
                        }
                        dispatchCallback(listener::onAdClose);
                    }

                    @Override
                    public void onError(int operationFailure) {
                        cleanupTerminalSession();
                    }
                });
    }

    private void evaluateProviderClose() {
        // When a guard exists, it decides when to run the final close. Because the guard is taken,
        // a second provider close runs the final close directly.
        final Runnable finalClose = this::resolveFinalClose;
        final ProviderExitGuardPresenter guard = takeExitGuardPresenter();
        if (guard != null) {
            guard.onProviderClosed(finalClose);
            return;
        }
        finalClose.run();
    }

    private void onOriginalProviderShown() {
        final ProviderExitGuardPresenter guard = exitGuardPresenter;
        if (guard != null) {
            guard.onProviderShown();
        }
    }

    private void cleanupTerminalSession() {
        // Keeps cleanup idempotent when several terminal answers or errors arrive.
        if (isCandidateDestroyed()) {
            return;
        }
        interactionListener = null;
        destroy();
    }

    private void disposeExitGuard() {
        final ProviderExitGuardPresenter guard = takeExitGuardPresenter();
        if (guard != null) {
            guard.dispose();
        }
    }

    /**
     * Take-and-clear, so exactly one caller gets the guard.
     */
    private ProviderExitGuardPresenter takeExitGuardPresenter() {
        final ProviderExitGuardPresenter guard = exitGuardPresenter;
        exitGuardPresenter = null;
        return guard;
    }

    private JSONObject callbackFact(String event) {
        final JSONObject fact = new JSONObject();
        // A failing put leaves the fact with only the keys already added.
        try {
            fact.put("track_id", safe(getTrackId()));
            fact.put("event", safe(event));
        } catch (Throwable ignored) {
        }
        return fact;
    }

    /**
     * The effect runs only while the candidate is alive and Core answers with expectedCommand
     * carrying a payload.
     */
    private void resolveSimpleCallback(String event, String expectedCommand, Runnable effect) {
        MediationRuntimeCoreBridge.resolveRewardCallback(callbackFact(event), command -> {
            if (!isCandidateDestroyed() && isCommand(command, expectedCommand)) {
                effect.run();
            }
        });
    }

    private void applyRewardCommand(JSONObject command) {
        if (isCandidateDestroyed() || !isCommand(command, "onRewardVerify")) {
            return;
        }
        final JSONObject payload = command.optJSONObject("payload");
        final Object success = payload == null ? null : payload.opt("success");
        final Object amount = payload == null ? null : payload.opt("amount");
        final Object name = payload == null ? null : payload.opt("name");
        final Object code = payload == null ? null : payload.opt("code");
        final Object message = payload == null ? null : payload.opt("message");
        final Object source = payload == null ? null : payload.opt("reward_source");
        final Object submit = command.opt("submit_reward_verification");
        // Every value must have its exact JSON type, or the reward is dropped silently.
        // submit_reward_verification is read from the command itself, not from the payload.
        if (!(success instanceof Boolean)
                || !(amount instanceof Number)
                || !(name instanceof String)
                || !(code instanceof Number)
                || !(message instanceof String)
                || !(source instanceof String)
                || !(submit instanceof Boolean)) {
            return;
        }
        // Numbers go through long so out-of-range values are rejected rather than truncated. For
        // example, 3000000000 exceeds 2147483647 and returns, while 10.7 becomes 10 through
        // longValue.
        final long amountValue = ((Number) amount).longValue();
        final long codeValue = ((Number) code).longValue();
        if (amountValue < Integer.MIN_VALUE
                || amountValue > Integer.MAX_VALUE
                || codeValue < Integer.MIN_VALUE
                || codeValue > Integer.MAX_VALUE) {
            return;
        }
        final boolean verified = (Boolean) success;
        final int safeAmount = (int) amountValue;
        final String safeName = (String) name;
        final int safeCode = (int) codeValue;
        final String safeMessage = (String) message;
        // Reward effects run before verification is submitted and before the listener is called.
        effects().onRewardVerify(
                this,
                verified,
                safeAmount,
                safeName,
                safeCode,
                safeMessage,
                (String) source);
        if ((Boolean) submit) {
            MediationControlBridge.submitRewardVerification(getTrackId());
        }
        final DirichletRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
        if (listener == null) {
            return;
        }
        dispatchCallback(() -> listener.onRewardVerify(
                verified,
                safeAmount,
                safeName,
                safeCode,
                safeMessage));
    }

    private static boolean isCommand(JSONObject command, String expectedName) {
        // optString defaults to "", so a command with no name never matches a non-empty expected
        // name; a payload object must also be present.
        return command != null
                && expectedName.equals(command.optString("name", ""))
                && command.optJSONObject("payload") != null;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private byte[] normalizedRewardCreative() {
        return MediationRuntimeCoreBridge.normalizeProviderCreative(
                "reward",
                resolveCreativeId(),
                requireNativeSession(),
                0L);
    }

    private AdapterNativeRewardSession requireNativeSession() {
        final AdapterNativeRewardSession session = nativeSession;
        // Hosted sessions have no native session, so native-only operations fail fast here.
        if (session == null) throw new IllegalStateException(
                "Reward session is not Core-hosted");
        return session;
    }

    private String resolveCreativeId() {
        // The fallback order is the extra-info track_id string, then trackId, then requestId, then
        // an identity-hash id. For example, with all of them empty and identityHashCode 255, the
        // id is "reward-ff".
        final Object value = getDirichletExtraInfo().get("track_id");
        String result = value instanceof String ? (String) value : "";
        if (result.isEmpty()) result = safe(getTrackId());
        if (result.isEmpty()) result = safe(getRequestId());
        return result.isEmpty()
                ? "reward-" + Integer.toHexString(System.identityHashCode(this))
                : result;
    }

    /**
     * Native reward session whose provider surface is created and bound
     * through Core.
     */
    public final class NativeCoreSession
            extends NativeProviderEventRelay
            implements ProviderRewardSession {
        /**
         * The current surface binding; it is released before each rebind and in
         * releaseRewardProvider.
         */
        private AdapterNativeFullscreenBinding surfaceBinding;

        private NativeCoreSession() {
        }

        @Override
        public FrameLayout createRewardRoot(Activity activity) {
            return requireNativeSession().createActivityRoot(activity);
        }

        @Override
        public void bindReward(
                Activity activity,
                FrameLayout overlayRoot,
                ViewGroup creativeRoot,
                List<View> views,
                ProviderAttributionSlots attributionSlots,
                ProviderEventSink eventSink
        ) {
            // The event sink is bound before the new surface binding so events raised during bind
            // can be relayed.
            bindProviderEventSink(eventSink);
            // The previous binding is released so that rebinding never leaves two bindings
            // attached.
            if (surfaceBinding != null) {
                surfaceBinding.release();
            }
            surfaceBinding = AdapterNativeFullscreenBinding.withDynamicAttributionSlots(
                    overlayRoot, creativeRoot, views, attributionSlots);
            requireNativeSession().bind(activity, surfaceBinding);
        }

        @Override
        public void bindReward(
                Activity activity,
                FrameLayout overlayRoot,
                ViewGroup creativeRoot,
                ProviderInteractionViews interactionViews,
                ProviderAttributionSlots attributionSlots,
                ProviderEventSink eventSink
        ) {
            bindProviderEventSink(eventSink);
            if (surfaceBinding != null) {
                surfaceBinding.release();
            }
            // A null interactionViews is replaced by one built from three nulls, so the getters
            // below can be called.
            final ProviderInteractionViews safeInteractionViews = interactionViews == null
                    ? new ProviderInteractionViews(null, null, null)
                    : interactionViews;
            surfaceBinding = AdapterNativeFullscreenBinding.withDynamicAttributionSlots(
                    overlayRoot,
                    creativeRoot,
                    safeInteractionViews.getClickViews(),
                    safeInteractionViews.getCreativeViews(),
                    safeInteractionViews.getDirectDownloadViews(),
                    attributionSlots);
            requireNativeSession().bind(activity, surfaceBinding);
        }

        @Override
        public byte[] normalizedRewardCreative() {
            return MediationRewardSession.this.normalizedRewardCreative();
        }

        @Override
        public boolean updateRewardInteractionViews(
                List<View> creativeViews,
                List<View> clickViews,
                List<View> directViews
        ) {
            return requireNativeSession().updateFullscreenInteractionViews(
                    creativeViews, clickViews, directViews);
        }

        @Override
        public boolean updateRewardCreativeViews(List<View> creativeViews) {
            return requireNativeSession().updateFullscreenCreativeViews(creativeViews);
        }

        @Override
        public void setRewardVideoMuted(boolean muted) {
            final AdapterNativeRewardSession session = requireNativeSession();
            // Mute requests are ignored when the adapter reports no video mute control.
            if (session.supportsVideoMuteControl()) {
                session.setVideoMuted(muted);
            }
        }

        @Override
        public void releaseRewardProvider() {
            // Release order: stop relaying, release the binding, detach the adapter's sink, then
            // destroy the adapter session, so the destroy cannot report back through a live sink.
            clearProviderEventSink();
            if (surfaceBinding != null) {
                surfaceBinding.release();
                surfaceBinding = null;
            }
            MediationRewardSession.this.getSession().setEventSink(null);
            MediationRewardSession.this.getSession().destroy();
        }

        @Override
        public void onProviderViewAcquired(View view) {
            MediationRewardSession.this.onViewAcquired(view);
        }

        @Override
        public boolean canRelayProviderEvent() {
            // Provider events are relayed only while the outer candidate has not been destroyed.
            return !MediationRewardSession.this.isCandidateDestroyed();
        }
    }
}
