/*
 * Robolectric tests that drive the IQY adapter through TapIQYManagerHolder init and then through
 * the banner, interstitial, rewarded, splash and native-feed loaders. Each test inits first,
 * because loads are refused until init succeeds. Loaded sessions get a shared event sink, and
 * tests compare the whole ordered list of callbacks it recorded. Bid reports and init settings are
 * checked through the last log line under the tag QySdk. Hosted shows start an activity that the
 * tests launch by hand and then click through, moving the main looper clock forward to fire timed
 * events.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mcto.sspsdk.QyAdActivity;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterHostedSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapIQYAdapterTest {
    /**
     * A fresh, fully set-up activity is built in setUp. It serves as the context for every load
     * and as the host that hosted shows start from.
     */
    private Activity activity;
    /**
     * Compared as a whole ordered list, so any extra, missing or reordered callback fails the
     * test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends one label, some with their arguments, such as "complete 3000" or
     * "reward true 5 coin". These are the exact strings the tests expect.
     */
    private final AdapterAdEventSink sink = new AdapterAdEventSink() {
        @Override
        public void onShow(View view) {
            events.add("show");
        }

        @Override
        public void onClick(View view) {
            events.add("click");
        }

        @Override
        public void onCreativeClick(View view) {
            events.add("creative");
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onRenderSuccess(View view, int width, int height) {
            events.add("render");
        }

        @Override
        public void onRenderFailure(View view, int code, String message) {
            events.add("render_failure " + code);
        }

        @Override
        public void onViewAcquired(View view) {
            // Records only whether a view was passed: a splash shown a second time reports "view
            // false".
            events.add("view " + (view != null));
        }

        @Override
        public void onVideoPrepared() {
            events.add("prepared");
        }

        @Override
        public void onVideoStart() {
            events.add("start");
        }

        @Override
        public void onVideoComplete(long duration) {
            events.add("complete " + duration);
        }

        @Override
        public void onRewardVerify(boolean success, int amount, String name, int code, String message) {
            events.add("reward " + success + " " + amount + " " + name);
        }

        @Override
        public void onDownloadStart(long total, String pkg, String app) {
            events.add("download " + total + " " + pkg);
        }

        @Override
        public void onDownloadProgress(long total, long content, long current, String pkg, String app) {
            events.add("progress " + current);
        }

        @Override
        public void onDownloadComplete(long total, long content, String pkg, String app) {
            events.add("downloaded");
        }

        @Override
        public void onInstalled(long total, String pkg, String app) {
            events.add("installed");
        }
    };

    /** What a load or init answered. */
    static final class Answer<T> implements AdapterLoadCallback<T>, AdapterInitCallback {
        /**
         * Stays null until a load succeeds. loaded() treats null as a failed load.
         */
        List<T> sessions;
        /**
         * Stays null if nothing answered. It holds 0 after a successful init, or the failure code
         * otherwise.
         */
        Integer code;
        String message;

        @Override
        public void onSuccess(List<T> list) {
            sessions = list;
        }

        @Override
        public void onSuccess() {
            // An init success is stored as code 0, so tests read 0 as success and a positive code
            // as failure.
            code = 0;
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The static client and initSuccess outlive a single test. Resetting both makes every test
        // start uninitialised. bidResultsAreNotSentWithoutAClient also calls this mid-test to drop
        // the client under a live session.
        Field client = QySdk.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        TapIQYManagerHolder.initSuccess.set(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Answer<Object> init(String mediaId) {
        Answer<Object> answer = new Answer<>();
        // Both privacy flags are true here. initAppliesPrivacySettingsAndOpensLoads expects them
        // logged as personal=0 and adx=1.
        new TapIQYManagerHolder().initialize(activity, new AdapterInitConfig.Builder()
                .mediaId(mediaId).mediaName("demo").oaid("oaid-1")
                .personalServerAd(true).adxServerAd(true).build(), answer);
        // Returned right after initialize, so callers expect the callback to have already run.
        return answer;
    }

    private static AdapterLoadRequest request(String codeId) {
        return new AdapterLoadRequest(codeId, 3);
    }

    /**
     * Fails with the adapter's own failure message if no list arrived. Otherwise it attaches the
     * sink to the first session only and returns that session.
     */
    private <T> T loaded(Answer<T> answer) {
        assertNotNull("load failed: " + answer.message, answer.sessions);
        ((AdapterAdSession) answer.sessions.get(0)).setEventSink(sink);
        return answer.sessions.get(0);
    }

    private AdapterBannerSession banner(String codeId) {
        Answer<AdapterBannerSession> answer = new Answer<>();
        // Banner returns the loaded session directly. The other helpers return the Answer so tests
        // can also inspect failure codes.
        new TapIQYBannerLoader().load(activity, request(codeId), answer);
        return loaded(answer);
    }

    private Answer<AdapterInterstitialSession> interstitial(String codeId, long timeout) {
        Answer<AdapterInterstitialSession> answer = new Answer<>();
        new TapIQYInterstitialAdLoader().load(activity,
                new AdapterInterstitialLoadRequest(request(codeId), timeout), answer);
        return answer;
    }

    private Answer<AdapterRewardSession> reward(String codeId, int orientation) {
        Answer<AdapterRewardSession> answer = new Answer<>();
        new TapIQYRewardedAdLoader().load(activity,
                new AdapterRewardLoadRequest(request(codeId), 5, "coin", orientation), answer);
        return answer;
    }

    private Answer<AdapterSplashSession> splash(String codeId, long timeout) {
        Answer<AdapterSplashSession> answer = new Answer<>();
        new TapIQYSplashAdLoader().load(activity,
                new AdapterSplashLoadRequest(request(codeId), true, timeout), answer);
        return answer;
    }

    private Answer<AdapterNativeFeedSession> feed(String codeId) {
        Answer<AdapterNativeFeedSession> answer = new Answer<>();
        new TapIQYNativeFeedAdLoader().load(activity, request(codeId), answer);
        return answer;
    }

    /** Launches the ad activity the last show started. */
    private ViewGroup launchAdActivity() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the intent a show started. Building QyAdActivity from it is
        // what actually runs the ad screen, and the returned child of the content root is the
        // layout whose children tests click by index.
        Activity ad = Robolectric.buildActivity(QyAdActivity.class, started).setup().get();
        return (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void idle(long ms) {
        // Moves the main looper clock forward and runs delayed posts that fall due, such as video
        // completion and the splash countdown.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns "" when the tag has no logs, which lets a test assert that nothing was logged.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void initAppliesPrivacySettingsAndOpensLoads() {
        assertEquals(Integer.valueOf(0), init("media-1").code);
        // Only the last QySdk log line is checked, so a later log would hide this one.
        assertTrue(lastLog("QySdk").contains("personal=0 adx=1 oaid=oaid-1"));
        assertNotNull(banner("qy_banner"));
    }

    @Test
    public void loadsAreRefusedUntilInitSucceededAndAfterARepeatedInit() {
        // An empty media id makes init fail with a positive code.
        assertTrue(init("").code > 0);
        assertRefused();
        init("media-1");
        // A second init after a successful one fails, and the following check shows that loads are
        // closed again afterwards.
        assertTrue(init("media-1").code > 0);
        assertRefused();
    }

    private void assertRefused() {
        Answer<AdapterBannerSession> banner = new Answer<>();
        new TapIQYBannerLoader().load(activity, request("qy_banner"), banner);
        // Banner, interstitial and native feed refuse with 9999, while rewarded and splash refuse
        // with -1. The list order matches the call order.
        assertEquals(Arrays.asList(9999, 9999, 9999, -1, -1), Arrays.asList(banner.code,
                interstitial("qy_interstitial", 0).code, feed("qy_native").code,
                reward("qy_reward", 0).code, splash("qy_splash", 0).code));
    }

    @Test
    public void noFillReachesOnFailure() {
        init("media-1");
        // An unknown code id yields no fill, reported as failure 1001 rather than an empty success
        // list.
        assertEquals(Integer.valueOf(1001), feed("unknown").code);
        assertEquals(Integer.valueOf(1001), reward("unknown", 0).code);
    }

    @Test
    public void bannerShowsClicksRendersAndReportsItsBid() {
        init("media-1");
        AdapterBannerSession session = banner("qy_banner");
        ViewGroup view = (ViewGroup) session.getView();
        activity.setContentView(view);
        // Running posts queued when the view was attached delivers show and render before the
        // click.
        idle(0);
        view.getChildAt(0).performClick();
        assertEquals(Arrays.asList("show", "render", "click"), events);
        assertEquals(120L, session.getPrice());
        // The price is exposed both as a long and as its string in the metadata.
        assertEquals("120", session.getMetadata().get("price"));
        String requestId = (String) session.getMetadata().get("request_id");
        session.sendWin(130, 100, "TapAd");
        String win = lastLog("QySdk");
        // The logged mediaId is 5564, not the media-1 given to init. The impression id is the
        // request_id from the session metadata.
        assertTrue(win, win.contains("impressionId=" + requestId) && win.contains("result=win")
                && win.contains("codeId=qy_banner") && win.contains("mediaId=5564")
                && win.contains("price=130") && win.contains("winner=TapAd"));
        // A loss logs the winner's id (adn-7) and lossReason=1 with the winning price.
        session.sendLoss(200, "Other", "adn-7");
        String loss = lastLog("QySdk");
        assertTrue(loss, loss.contains("result=loss") && loss.contains("price=200")
                && loss.contains("winner=adn-7") && loss.contains("lossReason=1"));
    }

    @Test
    public void bidResultsAreNotSentWithoutAClient() throws Exception {
        init("media-1");
        AdapterBannerSession session = banner("qy_banner");
        // Nulls the client again while the session is still held. ShadowLog.clear then ensures an
        // empty last log proves sendWin wrote nothing.
        setUp();
        ShadowLog.clear();
        session.sendWin(130, 100, "TapAd");
        assertEquals("", lastLog("QySdk"));
    }

    @Test
    public void interstitialShowsOnAnActivityAndIsDestroyedOnce() {
        init("media-1");
        AdapterHostedInterstitialSession session =
                (AdapterHostedInterstitialSession) loaded(interstitial("qy_interstitial", 3_000_000_000L));
        session.show(activity);
        ViewGroup root = launchAdActivity();
        // Child 0 is the click target. After 5000 ms of idle the video has completed (reported as
        // 0), and child 1 closes.
        root.getChildAt(0).performClick();
        idle(5000);
        root.getChildAt(1).performClick();
        assertEquals(Arrays.asList("show", "click", "complete 0", "close"), events);
        // Closing leaves the session valid. destroy may be called twice, and only destroy makes it
        // invalid.
        assertTrue(session.isValid());
        session.destroy();
        session.destroy();
        assertFalse(session.isValid());
    }

    @Test
    public void timeoutsAreCappedAndATimedOutSplashSaysSo() {
        init("media-1");
        // A 100 ms interstitial timeout fails with 1002, while a 100 ms splash timeout fails with
        // -1 and a message that includes the timeout.
        assertEquals(Integer.valueOf(1002), interstitial("qy_interstitial", 100).code);
        assertNotNull(splash("qy_splash", 3_000_000_000L).sessions);
        Answer<?> timedOut = splash("qy_splash", 100);
        assertEquals(Integer.valueOf(-1), timedOut.code);
        assertEquals("开屏请求超时：100", timedOut.message);
    }

    @Test
    public void nativeFeedBindsDownloadsAndReportsCompliance() {
        init("media-1");
        List<AdapterNativeFeedSession> ads = feed("qy_native").sessions;
        assertEquals(3, ads.size());
        // The feed returns three ads. The second is the downloadable app ad with compliance info.
        AdapterNativeFeedSession ad = ads.get(1);
        ad.setEventSink(sink);
        FrameLayout container = new FrameLayout(activity);
        TextView title = new TextView(activity);
        View button = new View(activity);
        container.addView(title);
        container.addView(button);
        activity.setContentView(container);
        ad.bind(activity, new AdapterNativeFeedBinding(container,
                Collections.singletonList(title), Collections.singletonList(button)));
        // Binding moves the title into a provider group at index 0 while the container keeps two
        // children.
        ViewGroup provider = (ViewGroup) container.getChildAt(0);
        assertEquals(2, container.getChildCount());
        assertEquals(title, provider.getChildAt(0));
        // The title click reports click. The first button click reports creative, then a full
        // download of 307200 bytes in two halves, then download complete and install. A second
        // button click only repeats creative and the progress events.
        title.performClick();
        button.performClick();
        button.performClick();
        assertEquals(Arrays.asList("show", "click", "creative",
                "download 307200 com.example.puzzle", "progress 153600", "progress 307200",
                "downloaded", "installed", "creative", "progress 153600", "progress 307200"),
                events);
        AdapterAppComplianceInfo info = ad.getComplianceInfo();
        assertEquals(Arrays.asList("Puzzle Game", "1.2.0", "Example Studio",
                "https://example.com/privacy", "https://example.com/features",
                "https://example.com/permissions"), Arrays.asList(info.getAppName(),
                info.getAppVersion(), info.getDeveloper(), info.getPrivacyUrl(),
                info.getFunctionDescUrl(), info.getPermissionUrl()));
        assertEquals("https://example.com/qy/icon2.png", ad.getIconUrl());
        assertEquals("https://example.com/qy/cover2.jpg", ad.getImages().get(0).getUrl());
        assertEquals(180L, ad.getPrice());
        // The three ads report interaction types 3, 1 and 2 in list order. Ad 0 has no apk size,
        // so it reads 0.
        assertEquals(Arrays.asList(3, 1, 2), Arrays.asList(ads.get(0).getInteractionType(),
                ad.getInteractionType(), ads.get(2).getInteractionType()));
        assertEquals(0L, ads.get(0).getApkSizeBytes());
        // destroy clears the metadata and zeroes the price as well as invalidating the ad.
        ad.destroy();
        assertFalse(ad.isValid());
        assertTrue(ad.getMetadata().isEmpty());
        assertEquals(0L, ad.getPrice());
    }

    @Test
    public void nativeVideoReportsItsPlayback() {
        init("media-1");
        AdapterNativeFeedSession video = feed("qy_native").sessions.get(2);
        video.setEventSink(sink);
        FrameLayout container = new FrameLayout(activity);
        // Null clickable and creative lists are accepted for a video ad.
        video.bind(activity, new AdapterNativeFeedBinding(container, null, null));
        assertNotNull(video.getMediaView());
        // After 3000 ms of idle the video completes, with 3000 reported as its duration.
        idle(3000);
        assertEquals(Arrays.asList("prepared", "start", "complete 3000"), events);
    }

    @Test
    public void rewardedVideoRewardsWithTheRequestsAmountAndName() {
        init("media-1");
        AdapterHostedRewardSession session =
                (AdapterHostedRewardSession) loaded(reward("qy_reward", 1));
        // Orientation 1 in the request makes the ad activity landscape, while 0 gives portrait, as
        // the next test checks.
        session.show(activity);
        ViewGroup root = launchAdActivity();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ((Activity) root.getContext()).getRequestedOrientation());
        // 15000 ms of idle completes the video and grants the request's reward before child 1
        // closes the screen.
        idle(15000);
        root.getChildAt(1).performClick();
        assertEquals(Arrays.asList("show", "complete 0", "reward true 5 coin", "close"), events);
        session.destroy();
        assertFalse(session.isValid());
        assertEquals(0L, session.getPrice());
        // After destroy, show starts no activity.
        session.show(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherOrientationsArePortrait() {
        init("media-1");
        ((AdapterHostedRewardSession) loaded(reward("qy_reward", 0))).show(activity);
        ViewGroup root = launchAdActivity();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ((Activity) root.getContext()).getRequestedOrientation());
    }

    @Test
    public void splashShowsIntoAContainerAndClosesOnSkipOrTimeOver() {
        init("media-1");
        AdapterHostedSplashSession skipped = (AdapterHostedSplashSession) loaded(splash("qy_splash", 0));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        skipped.show(container);
        // Child 1 of the splash layout is the skip control. Showing the same session again reports
        // a null view and render failure -1 instead of showing.
        idle(0);
        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
        skipped.show(container);
        assertEquals(Arrays.asList("view true", "show", "close", "view false",
                "render_failure -1"), events);
        events.clear();
        AdapterHostedSplashSession timed = (AdapterHostedSplashSession) loaded(splash("qy_splash", 0));
        timed.show(container);
        // With no skip, 5000 ms of idle lets the countdown close the splash by itself.
        idle(5000);
        assertEquals(Arrays.asList("view true", "show", "close"), events);
    }

    @Test
    public void missingOrNonNumericPricesReadAsZero() {
        init("media-1");
        // Every ad kind given the price "12.5" reads a long price of 0 but keeps the raw string in
        // its metadata.
        List<AdapterAdSession> sessions = Arrays.asList(banner("qy_decimal_price"),
                loaded(interstitial("qy_decimal_price", 0)), loaded(reward("qy_decimal_price", 0)),
                loaded(splash("qy_decimal_price", 0)), feed("qy_decimal_price").sessions.get(0));
        for (AdapterAdSession session : sessions) {
            assertEquals(0L, session.getPrice());
            assertEquals("12.5", session.getMetadata().get("price"));
        }
        // With no price at all, the metadata has no price key and the long price is 0.
        AdapterBannerSession unpriced = banner("qy_unpriced");
        assertEquals(0L, unpriced.getPrice());
        assertNull(unpriced.getMetadata().get("price"));
    }
}
