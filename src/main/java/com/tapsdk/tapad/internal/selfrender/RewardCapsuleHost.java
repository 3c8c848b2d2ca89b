/*
 * Keeps, for each session id, one clickable capsule label that attaches to a resumed activity of
 * this process and reports what happens to it through the session's Callback. watch registers a
 * lifecycle watcher that tracks the resumed activity and passes resume, pause and destroy to every
 * capsule. start then attaches a capsule at once or on the next resume. render changes the label's
 * text, close finishes the capsule's activity and reports the result, and stop removes the capsule
 * and its view. A capsule started while no activity is known as resumed waits for the watcher, so
 * it needs watch to have run.
 */
package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The exit-guard capsule of this process, a small clickable label per session. Main thread. */
public final class RewardCapsuleHost {
    private static final RewardCapsuleHost INSTANCE = new RewardCapsuleHost();

    /**
     * One capsule per session id; start ignores an id already present, and only stop removes one.
     */
    private final Map<String, Capsule> capsules = new HashMap<>();
    private Application watched;
    /**
     * The activity last resumed, held weakly and cleared when that activity pauses.
     */
    private WeakReference<Activity> resumed = new WeakReference<>(null);

    private final Application.ActivityLifecycleCallbacks watcher =
            new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Each capsule not yet attached attaches to this activity; attached ones only report a
            // resume when it is their own activity.
            resumed = new WeakReference<>(activity);
            for (Capsule capsule : capsules.values()) {
                capsule.onResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only if the paused activity is the tracked one, so a late pause of another
            // activity leaves the current one in place.
            if (resumed.get() == activity) {
                resumed.clear();
            }
            for (Capsule capsule : capsules.values()) {
                capsule.onPaused(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (Capsule capsule : capsules.values()) {
                capsule.onDestroyed(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }
    };

    public interface Callback {
        void onHostAttached(HostEvent event);
        void onHostClick(HostEvent event);
        void onHostPaused(HostEvent event);
        void onHostResumed(HostEvent event);
        void onCloseResult(HostEvent event, boolean completed, String message);
    }

    public static final class HostEvent {
        public final int processId;
        public final String processName;
        public final String activityName;

        HostEvent(int processId, String processName, String activityName) {
            this.processId = processId;
            this.processName = processName;
            this.activityName = activityName;
        }
    }

    public static RewardCapsuleHost getInstance() {
        return INSTANCE;
    }

    /** Follows, once per application, which activity is resumed; serves every capsule. */
    public void watch(Activity activity) {
        resumed = new WeakReference<>(activity);
        Application app = activity.getApplication();
        // Compared by identity, so repeated calls for one application register the watcher once;
        // each call still updates the resumed activity.
        if (app != watched) {
            watched = app;
            app.registerActivityLifecycleCallbacks(watcher);
        }
    }

    /** At once on the resumed activity unless it is launchActivity, else on the next resumed. */
    public void start(Context context, String sessionId, Activity launchActivity,
                      Callback callback) {
        // A duplicate session id keeps the existing capsule and its callback, and the new callback
        // is not used.
        if (context == null || capsules.containsKey(sessionId)) {
            return;
        }
        // Casts the application context to Application.
        Capsule capsule = new Capsule((Application) context.getApplicationContext(), callback);
        capsules.put(sessionId, capsule);
        Activity current = resumed.get();
        // Skipping launchActivity lets the caller defer attaching until another activity resumes.
        if (current != null && current != launchActivity) {
            capsule.onResumed(current);
        }
    }

    /** Without "text" the current text stays; text rendered early is applied on attach. */
    public void render(Context context, String sessionId, JSONObject directive) {
        Capsule capsule = context != null ? capsules.get(sessionId) : null;
        if (capsule != null) {
            // optString returns the fallback when the key is absent. For example, a capsule
            // showing Skip given {"text":"Close ad"} shows Close ad, and given {} keeps Skip.
            capsule.text = directive.optString("text", capsule.text);
            if (capsule.view != null) {
                capsule.view.setText(capsule.text);
            }
        }
    }

    public void close(Context context, String sessionId) {
        Capsule capsule = context != null ? capsules.get(sessionId) : null;
        if (capsule == null) {
            return;
        }
        // The capsule stays registered after close; stop is what removes it.
        Activity activity = capsule.activity;
        if (activity != null) {
            activity.finish();
        }
        // completed is true only when an activity was attached and finished. Otherwise the event's
        // activity name is empty and the message says no capsule is attached.
        capsule.callback.onCloseResult(capsule.event(activity), activity != null,
                activity != null ? "" : "no capsule is attached");
    }

    public void stop(Context context, String sessionId) {
        // Removes the entry whether or not it ever attached; the view is taken off its parent only
        // while its activity is alive.
        Capsule capsule = context != null ? capsules.remove(sessionId) : null;
        if (capsule != null && capsule.view != null) {
            ((ViewGroup) capsule.view.getParent()).removeView(capsule.view);
        }
    }

    /** Attaches once: it does not move on after its activity is destroyed. */
    private static final class Capsule {
        final Application app;
        final Callback callback;
        String text = "Skip";
        /**
         * Set on first attach and never reset, so a capsule whose activity was destroyed stays
         * detached.
         */
        boolean attached;
        Activity activity;
        TextView view;

        Capsule(Application app, Callback callback) {
            this.app = app;
            this.callback = callback;
        }

        /**
         * Built fresh for each callback with this process's pid and process name; a null host
         * gives an empty activity name.
         */
        HostEvent event(Activity host) {
            return new HostEvent(Process.myPid(), app.getApplicationInfo().processName,
                    host != null ? host.getClass().getName() : "");
        }

        void onResumed(Activity resumed) {
            if (attached) {
                if (resumed == activity) {
                    callback.onHostResumed(event(resumed));
                }
                return;
            }
            attached = true;
            activity = resumed;
            view = new TextView(resumed);
            view.setText(text);
            view.setTextColor(0xFFFFFFFF);
            view.setBackgroundColor(0xCC333333);
            view.setPadding(24, 12, 24, 12);
            // The listener holds the activity the capsule attached to, so clicks report that
            // activity.
            view.setOnClickListener(v -> callback.onHostClick(event(resumed)));
            resumed.addContentView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
            // Reported after the label is on screen, with any earlier render text already applied.
            callback.onHostAttached(event(resumed));
        }

        void onPaused(Activity paused) {
            if (paused == activity) {
                callback.onHostPaused(event(paused));
            }
        }

        /**
         * Drops the destroyed activity and its view, so close then reports that no capsule is
         * attached and render only stores the text.
         */
        void onDestroyed(Activity destroyed) {
            if (destroyed == activity) {
                activity = null;
                view = null;
            }
        }
    }
}
