/*
 * Tests reward mediation end to end under Robolectric: hosted ads loaded through the adapter, and
 * native ads from stub provider sessions. It also covers the mute control, the rule that a session
 * is hosted or native but not both, late Core answers after destroy, the exit-guard capsule and
 * its cross-process bridge, and how exit guards close. Every candidate session records listener
 * callbacks into calls and is destroyed after each test. Callbacks pass through the Core runtime
 * queue, so most tests call drain before asserting.
 */
package com.tapsdk.tapad.group.ads;

import static com.tapsdk.tapad.group.ads.RewardCapsuleProcessBridge.ACTION;
import static com.tapsdk.tapad.group.ads.RewardCapsuleProcessBridge.EXTRA_COMPLETED;
import static com.tapsdk.tapad.group.ads.RewardCapsuleProcessBridge.EXTRA_DIRECTIVE;
import static com.tapsdk.tapad.group.ads.RewardCapsuleProcessBridge.EXTRA_OP;
import static com.tapsdk.tapad.group.ads.RewardCapsuleProcessBridge.EXTRA_SENDER_PID;
import static com.tapsdk.tapad.group.ads.RewardCapsuleProcessBridge.EXTRA_SESSION_ID;
import static com.tapsdk.tapad.group.ads.RewardCapsuleProcessBridge.EXTRA_TARGET_PID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mcto.sspsdk.QyAdActivity;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.selfrender.ProviderRewardLoadFacts;
import com.tapsdk.tapad.lib_iqyadapter.TapIQYManagerHolder;
import com.tapsdk.tapad.lib_iqyadapter.TapIQYRewardedAdLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class RewardMediationTest implements AdapterInitCallback, AdapterLoadCallback<AdapterRewardSession> {
    /**
     * setUp makes this the process pid, so broadcasts stamped 4321 count as this process's own.
     */
    private static final int PID = 4321;
    /**
     * Listener callbacks in arrival order, as show, click, close, or reward followed by success,
     * amount and name.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<MediationRewardSession> candidates = new ArrayList<>();
    private final DirichletRewardVideoAd.RewardAdInteractionListener listener =
            new DirichletRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    calls.add("show");
                }

                @Override
                public void onAdClick() {
                    calls.add("click");
                }

                @Override
                public void onAdClose() {
                    calls.add("close");
                }

                @Override
                public void onRewardVerify(boolean success, int amount, String name, int code, String message) {
                    calls.add("reward " + success + " " + amount + " " + name);
                }
            };
    private AdapterRewardSession loaded;
    private Application app;
    private Activity activity;

    /** A reward session as another network's adapter would hand it in. */
    static class Plain implements AdapterRewardSession {
        AdapterAdEventSink sink;
        boolean destroyed;

        @Override
        public void setEventSink(AdapterAdEventSink sink) {
            this.sink = sink;
        }

        @Override
        public long getPrice() {
            return 7;
        }

        @Override
        public Map<String, Object> getMetadata() {
            return Collections.singletonMap("request_id", "req-1");
        }

        @Override
        public void sendWin(long price, long secondPrice, String winner) {
        }

        @Override
        public void sendLoss(long winPrice, String winnerName, String winnerId) {
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }

    /**
     * A native provider that records its binding and every mute value it receives, and reports
     * mute support as muteControl says.
     */
    static class Native extends Plain implements AdapterNativeRewardSession {
        AdapterNativeFullscreenBinding binding;
        boolean muteControl;
        List<Boolean> mutes = new ArrayList<>();

        @Override
        public FrameLayout createActivityRoot(Activity activity) {
            return new FrameLayout(activity);
        }

        @Override
        public void bind(Activity activity, AdapterNativeFullscreenBinding binding) {
            this.binding = binding;
        }

        @Override
        public boolean updateFullscreenInteractionViews(List<View> creative, List<View> click, List<View> direct) {
            return false;
        }

        @Override
        public boolean updateFullscreenCreativeViews(List<View> creativeViews) {
            return false;
        }

        @Override
        public boolean supportsVideoMuteControl() {
            return muteControl;
        }

        @Override
        public void setVideoMuted(boolean muted) {
            mutes.add(muted);
        }
    }

    /**
     * Both hosted and native, which the constructor also rejects.
     */
    static class Both extends Native implements AdapterHostedRewardSession {
        @Override
        public void show(Activity activity) {
        }
    }

    @Before
    public void setUp() throws Exception {
        ShadowProcess.setPid(PID);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the SDK's static client field so each test initialises it afresh.
        Field client = QySdk.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        // This test object is the init callback, so an init failure throws in onFailure and fails
        // the test.
        new TapIQYManagerHolder().initialize(activity,
                new AdapterInitConfig.Builder().mediaId("media-1").build(), this);
    }

    @After
    public void tearDown() {
        // Destroys every candidate, including ones a test already destroyed.
        for (MediationRewardSession candidate : candidates) {
            candidate.destroy();
        }
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onSuccess(List<AdapterRewardSession> sessions) {
        loaded = sessions.get(0);
    }

    @Override
    public void onFailure(int code, String message) {
        // Shared by init and load failures, so either one aborts the test.
        throw new AssertionError(message);
    }

    private MediationRewardSession candidate(AdapterRewardSession session) {
        MediationRewardSession candidate = new MediationRewardSession(session);
        candidate.setRewardAdInteractionListener(listener);
        candidates.add(candidate);
        return candidate;
    }

    /**
     * Reads loaded right after load returns, so it relies on the loader calling back before
     * returning.
     */
    private MediationRewardSession hosted() {
        new TapIQYRewardedAdLoader().load(activity,
                new AdapterRewardLoadRequest(new AdapterLoadRequest("qy_reward", 1), 5, "coin", 0), this);
        return candidate(loaded);
    }

    private ActivityController<QyAdActivity> showHosted() throws InterruptedException {
        // Showing records the start of the ad activity; the controller builds and sets up the
        // activity from that intent.
        hosted().showRewardVideoAd(activity);
        ActivityController<QyAdActivity> ad = Robolectric.buildActivity(QyAdActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        drain();
        return ad;
    }

    /** Lets the Core runtime's queue and the main looper run until both are quiet. */
    private static void drain() throws InterruptedException {
        // Four rounds of waiting for a marker on the runtime queue and then running the main
        // looper, so answers that bounce between the two get up to four passes.
        for (int i = 0; i < 4; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            DirichletRuntime.getInstance().runOnRuntimeQueue(latch::countDown);
            latch.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /**
     * Reads a private Map field by reflection; owner is null for a static field.
     */
    private static boolean isEmpty(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return ((Map<?, ?>) field.get(owner)).isEmpty();
    }

    /**
     * Every broadcast the application has sent so far whose op matches.
     */
    private List<Intent> requests(String op) {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (op.equals(intent.getStringExtra(EXTRA_OP))) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /**
     * Fakes a broadcast from the given pid, with completed true for close_result, then runs the
     * looper so the receiver sees it.
     */
    private void broadcast(String op, String sessionId, int pid) {
        app.sendBroadcast(new Intent(ACTION).setPackage(app.getPackageName()).putExtra(EXTRA_OP, op)
                .putExtra(EXTRA_SESSION_ID, sessionId).putExtra(EXTRA_SENDER_PID, pid)
                .putExtra(EXTRA_COMPLETED, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hostedRewardReachesTheAppThroughCore() throws Exception {
        ActivityController<QyAdActivity> ad = showHosted();
        ViewGroup root = (ViewGroup) content(ad.get()).getChildAt(0);
        // Clicking the first child of the ad root is reported as click.
        root.getChildAt(0).performClick();
        drain();
        // Fifteen seconds of simulated time pass before the reward is expected.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        drain();
        // A second hosted ad shown while the first is open must start no activity.
        hosted().showRewardVideoAd(activity);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The ad root's second child closes the ad.
        root.getChildAt(1).performClick();
        drain();
        assertEquals(Arrays.asList("show", "click", "reward true 5 coin", "close"), calls);
        String trackId = candidates.get(0).getTrackId();
        // The shown candidate's track id must appear in the control bridge's logs, and the
        // telemetry logs must hold the show and reward effects.
        assertTrue(logs("MediationControlBridge").contains(trackId));
        String effects = logs("CoreMediationTelemetry");
        assertTrue(effects.contains("space_show") && effects.contains("codebit_show")
                && effects.contains("reward_verify"));
    }

    @Test
    public void nativeRewardIsPresentedBoundAndReleasedThroughCore() throws Exception {
        Native provider = new Native();
        MediationRewardSession session = candidate(provider);
        session.showRewardVideoAd(activity);
        ViewGroup overlay = provider.binding.getOverlayRoot();
        // The overlay's parent is the provider root, whose parent is the activity content, as the
        // presenter lays them out.
        assertSame(content(activity), overlay.getParent().getParent());
        // The creative root is the only click view.
        assertEquals(Collections.singletonList(provider.binding.getCreativeRoot()),
                provider.binding.getClickViews());
        // The sink the session handed the provider; events are raised through it as the provider
        // would raise them.
        AdapterAdEventSink relay = provider.sink;
        relay.onShow(null);
        relay.onCreativeClick(null);
        relay.onRewardVerify(true, 5, "coin", 0, "");
        drain();
        // Overlay child 1 is the presenter's close button, after the attribution slots at index 0.
        overlay.getChildAt(1).performClick();
        drain();
        assertEquals(Arrays.asList("show", "click", "reward true 5 coin", "close"), calls);
        // Close removed the provider root from the activity.
        assertEquals(0, content(activity).getChildCount());
        session.destroy();
        assertTrue(provider.destroyed);
        // Destroy leaves the binding with no click views, and events raised after that add nothing
        // to calls.
        assertTrue(provider.binding.getClickViews().isEmpty());
        relay.onShow(null);
        drain();
        assertEquals(4, calls.size());
    }

    @Test
    public void theMuteControlReachesOnlyProvidersThatControlMuting() {
        for (boolean supported : new boolean[] {true, false}) {
            Native provider = new Native();
            provider.muteControl = supported;
            MediationRewardSession session = candidate(provider);
            session.showRewardVideoAd(activity);
            // Overlay child 2 is the mute button.
            Button mute = (Button) provider.binding.getOverlayRoot().getChildAt(2);
            mute.performClick();
            // The label flips on every click whether or not the provider supports muting.
            assertEquals("Unmute", mute.getText().toString());
            mute.performClick();
            // Two clicks send true then false, but only a provider that reports mute support
            // receives them.
            assertEquals(supported ? Arrays.asList(true, false) : Collections.emptyList(), provider.mutes);
            session.destroy();
        }
    }

    @Test
    public void aSessionMustBeEitherHostedOrNative() {
        for (AdapterRewardSession session : Arrays.asList(new Plain(), new Both())) {
            try {
                new MediationRewardSession(session);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void coreAnswersAfterDestroyDoNothing() throws Exception {
        Native provider = new Native();
        MediationRewardSession session = candidate(provider);
        session.showRewardVideoAd(activity);
        provider.sink.onShow(null);
        provider.sink.onRewardVerify(true, 5, "coin", 0, "");
        // Destroyed before drain, so Core's answers to the show and the reward arrive afterwards
        // and must not reach the listener.
        session.destroy();
        drain();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void exitGuardCapsuleClosesTheProviderThroughCore() throws Exception {
        ActivityController<QyAdActivity> ad = showHosted();
        ViewGroup content = content(ad.get());
        // Child 1 of the ad activity's content is the capsule label, after the ad root at index 0.
        // Its text is the render directive's Close ad, not the default Skip.
        TextView capsule = (TextView) content.getChildAt(1);
        assertEquals("Close ad", capsule.getText().toString());
        // Pausing and resuming the ad activity must show up in the runtime's log as pause and
        // resume.
        ad.pause();
        assertTrue(logs("DirichletRuntime").contains("pause "));
        ad.resume();
        assertTrue(logs("DirichletRuntime").contains("resume "));
        capsule.performClick();
        drain();
        // The capsule click must end with the ad activity finishing and the listener hearing close
        // after show.
        assertTrue(ad.get().isFinishing());
        assertEquals(Arrays.asList("show", "close"), calls);
        // Only the ad root remains, so the capsule view was removed; the owner map and the
        // runtime's static LIVE map must both be empty.
        assertEquals(1, content.getChildCount());
        assertTrue(isEmpty(RewardCapsuleProcessBridge.class, RewardCapsuleProcessBridge.getInstance(), "owners"));
        assertTrue(isEmpty(Class.forName("com.tapsdk.tapad.internal.runtime.WasmAdInstance"), null, "LIVE"));
    }

    @Test
    public void anAcceptingGuardWaitsForCoreOnCloseAndADecliningOneDoesNot() throws Exception {
        boolean[] closed = new boolean[2];
        // The two guards differ only in the track id: track versus empty.
        ProviderExitGuardPresenter accepting = ProviderExitGuardPresenter.prepare(activity,
                new ProviderRewardLoadFacts("req", "track"), candidate(new Native()));
        ProviderExitGuardPresenter declining = ProviderExitGuardPresenter.prepare(activity,
                new ProviderRewardLoadFacts("req", ""), candidate(new Native()));
        drain();
        accepting.onProviderClosed(() -> closed[0] = true);
        declining.onProviderClosed(() -> closed[1] = true);
        // The accepting guard calls back only after Core has answered during the second drain; the
        // declining one calls back at once.
        assertFalse(closed[0]);
        assertTrue(closed[1]);
        drain();
        assertTrue(closed[0]);
    }

    @Test
    public void remoteHostsAreChosenFirstComeAndOwnRequestsAreIgnored() throws Exception {
        // The ad activity is only created here and is resumed later.
        hosted().showRewardVideoAd(activity);
        ActivityController<QyAdActivity> ad = Robolectric.buildActivity(QyAdActivity.class,
                shadowOf(activity).getNextStartedActivity()).create();
        drain();
        // The session id comes from the start request this process broadcast.
        String sessionId = requests("start").get(0).getStringExtra(EXTRA_SESSION_ID);
        // Two hosts report attached. Only the first, 777, is selected, and a render carrying Close
        // ad is sent.
        broadcast("attached", sessionId, 777);
        broadcast("attached", sessionId, 888);
        drain();
        assertEquals(1, requests("select_host").size());
        assertEquals(777, requests("select_host").get(0).getIntExtra(EXTRA_TARGET_PID, 0));
        assertTrue(requests("render").get(0).getStringExtra(EXTRA_DIRECTIVE).contains("Close ad"));
        ad.start().resume();
        // A start stamped with this process's own pid is ignored, so no capsule joins the ad
        // content.
        broadcast("start", "own-request", PID);
        assertEquals(1, content(ad.get()).getChildCount());
        // A click from the host that was not selected requests no close; one from 777 requests
        // exactly one.
        broadcast("click", sessionId, 888);
        drain();
        assertTrue(requests("close").isEmpty());
        broadcast("click", sessionId, 777);
        drain();
        assertEquals(1, requests("close").size());
        // The selected host's close result, sent with completed true, makes the listener hear
        // close after show.
        broadcast("close_result", sessionId, 777);
        drain();
        assertEquals(Arrays.asList("show", "close"), calls);
    }
}
