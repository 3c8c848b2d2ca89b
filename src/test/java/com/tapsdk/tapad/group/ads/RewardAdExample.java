/*
 * Runs a reward flow end to end under Robolectric as a host app would. It initialises the adapter,
 * loads one rewarded ad, wraps it in a MediationRewardSession, shows it, lets time pass, clicks a
 * control on the ad's screen and destroys the session, printing each callback. show runs only from
 * the load's onSuccess. The main looper and the Core runtime queue advance only inside runFor, so
 * callbacks arrive only while it runs.
 */
package com.tapsdk.tapad.group.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.mcto.sspsdk.QyAdActivity;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.lib_iqyadapter.TapIQYManagerHolder;
import com.tapsdk.tapad.lib_iqyadapter.TapIQYRewardedAdLoader;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app's part: initialise the iQIYI adapter, load a rewarded ad, show it through the
 * mediation session and print each callback. Run with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAdExample {

    @Test
    public void showARewardedAd() throws Exception {
        // A fully set-up plain activity stands in for the host app's screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TapIQYManagerHolder().initialize(activity,
                new AdapterInitConfig.Builder().mediaId("media-1").mediaName("Example").build(),
                new AdapterInitCallback() {
                    @Override
                    public void onSuccess() {
                        System.out.println("init: success");
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        System.out.println("init: failed " + code + " " + message);
                    }
                });
        // The second and third request arguments are the reward amount and name; the mediation
        // test's 5 and coin come back to its listener as reward true 5 coin.
        new TapIQYRewardedAdLoader().load(activity,
                new AdapterRewardLoadRequest(new AdapterLoadRequest("qy_reward", 1), 10, "gold", 0),
                new AdapterLoadCallback<AdapterRewardSession>() {
                    @Override
                    public void onSuccess(List<AdapterRewardSession> sessions) {
                        // Reads the first session, so this expects a non-empty list.
                        System.out.println("load: " + sessions.size() + " ad, price " + sessions.get(0).getPrice());
                        show(activity, sessions.get(0));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        System.out.println("load: failed " + code + " " + message);
                    }
                });
    }

    private static void show(Activity activity, AdapterRewardSession session) {
        // Wraps the adapter session for the app, which then receives onAdShow, onAdClick,
        // onAdClose and onRewardVerify through the listener.
        MediationRewardSession rewardAd = new MediationRewardSession(session);
        rewardAd.setRewardAdInteractionListener(new DirichletRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                System.out.println("onAdShow");
            }

            @Override
            public void onAdClick() {
                System.out.println("onAdClick");
            }

            @Override
            public void onAdClose() {
                System.out.println("onAdClose");
            }

            @Override
            public void onRewardVerify(boolean success, int amount, String name, int code, String message) {
                System.out.println("onRewardVerify: " + success + " " + amount + " " + name);
            }
        });
        rewardAd.showRewardVideoAd(activity);
        // Showing only records a start of the ad activity; building the activity from that intent
        // is what brings the ad screen up under Robolectric.
        Activity adActivity = Robolectric.buildActivity(QyAdActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Fifteen seconds of simulated time, the same span the mediation test idles after a click
        // before it expects the reward.
        runFor(15_000);
        // The first child of the ad activity's content is the ad's root; its second child is the
        // control the mediation test clicks to get onAdClose.
        ViewGroup adContent = (ViewGroup) ((ViewGroup) adActivity.findViewById(android.R.id.content)).getChildAt(0);
        adContent.getChildAt(1).performClick();
        runFor(1_000);
        rewardAd.destroy();
    }

    /** Lets the main looper and the Core runtime's queue run, as the app's own would. */
    private static void runFor(long millis) {
        // The bound is inclusive. runFor(15_000) loops 31 times and idles 15.5 s of main-looper
        // time, while runFor(1_000) loops 3 times.
        for (long ran = 0; ran <= millis; ran += 500) {
            CountDownLatch queued = new CountDownLatch(1);
            // Queues a countdown on the runtime queue and waits up to 5 s for it, so work queued
            // before it has run.
            DirichletRuntime.getInstance().runOnRuntimeQueue(queued::countDown);
            try {
                queued.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and carries on with the main looper.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
    }
}
