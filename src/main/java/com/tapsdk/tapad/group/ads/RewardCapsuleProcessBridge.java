/*
 * Carries the exit-guard capsule between the app's processes. The owner process broadcasts
 * requests (start, render, close, stop, select_host), and each other process that has registered
 * this receiver hands them to its own RewardCapsuleHost. A host process relays that host's
 * callbacks back as attached, click, paused, resumed and close_result events, which the owner
 * routes to the OwnerCallback registered under the session id. The receiver registers itself on
 * the application context the first time a request is made, so a process hears nothing before it
 * has sent one. Every broadcast stays inside the app's package and carries the sender's pid, which
 * lets a process skip its own broadcasts and gives the owner the remote pid.
 */
package com.tapsdk.tapad.group.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

import com.tapsdk.tapad.internal.selfrender.RewardCapsuleHost;
import com.tapsdk.tapad.internal.selfrender.RewardCapsuleHost.HostEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * RewardCapsuleHost across the app's processes: requests (owner to hosts) and events (host to
 * owner) are package-only broadcasts with the sender's pid; a process ignores its own.
 */
final class RewardCapsuleProcessBridge extends BroadcastReceiver {
    /**
     * Both directions share this one action; the op extra tells requests from events.
     */
    static final String ACTION = "com.tapsdk.tapad.action.REWARD_CAPSULE";
    static final String EXTRA_OP = "op";
    static final String EXTRA_SESSION_ID = "session_id";
    static final String EXTRA_SENDER_PID = "sender_pid";
    /**
     * Only select_host sets a real pid here; the other requests send 0.
     */
    static final String EXTRA_TARGET_PID = "target_pid";
    /**
     * The render directive travels as JSON text and is parsed again by the receiving process.
     */
    static final String EXTRA_DIRECTIVE = "directive";
    static final String EXTRA_PROCESS_NAME = "process_name";
    static final String EXTRA_ACTIVITY_NAME = "activity_name";
    static final String EXTRA_COMPLETED = "completed";
    static final String EXTRA_MESSAGE = "message";

    /**
     * Requests, sent by the owner process and acted on by host processes.
     */
    static final String OP_START = "start";
    static final String OP_RENDER = "render";
    static final String OP_CLOSE = "close";
    static final String OP_STOP = "stop";
    static final String OP_SELECT_HOST = "select_host";
    /**
     * Events, sent by a host process and delivered to the owner's callback.
     */
    static final String OP_ATTACHED = "attached";
    static final String OP_CLICK = "click";
    static final String OP_PAUSED = "paused";
    static final String OP_RESUMED = "resumed";
    static final String OP_CLOSE_RESULT = "close_result";

    private static final RewardCapsuleProcessBridge INSTANCE = new RewardCapsuleProcessBridge();

    /**
     * Owner callbacks keyed by session id. A later registerOwner with the same id replaces the
     * earlier one, and events for an id with no entry are dropped.
     */
    private final Map<String, OwnerCallback> owners = new HashMap<>();

    /** The application this receiver is registered on (one per process). */
    private Context app;

    /**
     * What an owner hears from a remote host; each method matches one event op in onReceive.
     */
    interface OwnerCallback {
        void onRemoteHostAttached(RemoteEvent event);
        void onRemoteHostClick(RemoteEvent event);
        void onRemoteHostPaused(RemoteEvent event);
        void onRemoteHostResumed(RemoteEvent event);
        void onRemoteCloseResult(RemoteEvent event, boolean completed, String message);
    }

    /**
     * The host side of an event: the pid comes from the broadcast's sender pid, and the names come
     * from the extras the host sent.
     */
    static final class RemoteEvent {
        public final int remotePid;
        public final String remoteProcessName;
        public final String remoteActivityName;

        RemoteEvent(int remotePid, String remoteProcessName, String remoteActivityName) {
            this.remotePid = remotePid;
            this.remoteProcessName = remoteProcessName;
            this.remoteActivityName = remoteActivityName;
        }
    }

    static RewardCapsuleProcessBridge getInstance() {
        return INSTANCE;
    }

    void registerOwner(String sessionId, OwnerCallback owner) {
        owners.put(sessionId, owner);
    }

    void unregisterOwner(String sessionId) {
        owners.remove(sessionId);
    }

    void startRemote(Context context, String sessionId) {
        request(context, sessionId, OP_START, null, 0);
    }

    void renderRemote(Context context, String sessionId, JSONObject directive) {
        request(context, sessionId, OP_RENDER, directive, 0);
    }

    void closeRemote(Context context, String sessionId) {
        request(context, sessionId, OP_CLOSE, null, 0);
    }

    void stopRemote(Context context, String sessionId) {
        request(context, sessionId, OP_STOP, null, 0);
    }

    void selectHost(Context context, String sessionId, int hostPid) {
        request(context, sessionId, OP_SELECT_HOST, null, hostPid);
    }

    /**
     * Registers the receiver before the first send so that replies can reach this process; a null
     * context sends nothing.
     */
    private void request(Context context, String sessionId, String op, JSONObject directive,
                         int targetPid) {
        if (context == null) {
            return;
        }
        // Compared by identity: the same application context registers once, while a different one
        // becomes the new app and is registered again.
        if (app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            IntentFilter filter = new IntentFilter(ACTION);
            // From API 33 the not-exported flag keeps other apps' broadcasts away from this
            // receiver; older levels have no such flag.
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(this, filter);
            }
        }
        // targetPid is 0 for every op except select_host. A null directive is sent as the text
        // null, which only render would parse.
        app.sendBroadcast(intent(sessionId, op).putExtra(EXTRA_TARGET_PID, targetPid)
                .putExtra(EXTRA_DIRECTIVE, String.valueOf(directive)));
    }

    /**
     * Shared by requests and events. setPackage keeps the broadcast inside this app, and the
     * sender pid is what onReceive uses to drop a process's own broadcasts. It reads app, so it
     * works only after request has run once.
     */
    private Intent intent(String sessionId, String op) {
        return new Intent(ACTION).setPackage(app.getPackageName())
                .putExtra(EXTRA_OP, op)
                .putExtra(EXTRA_SESSION_ID, sessionId)
                .putExtra(EXTRA_SENDER_PID, Process.myPid());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String op = intent.getStringExtra(EXTRA_OP);
        String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
        int senderPid = intent.getIntExtra(EXTRA_SENDER_PID, 0);
        // A broadcast also reaches the sender's own receiver, so equal pids are skipped. An intent
        // with no op is dropped too, and a missing pid reads as 0.
        if (op == null || senderPid == Process.myPid()) {
            return;
        }
        RewardCapsuleHost host = RewardCapsuleHost.getInstance();
        // Request ops are handled here and return; anything else falls through to the owner lookup
        // below.
        switch (op) {
            case OP_START:
                // No launch activity is passed, so a host attaches at once to the activity it has
                // as resumed. The relay then sends its callbacks back under the same session id.
                host.start(app, sessionId, null, relay(sessionId));
                return;
            case OP_RENDER:
                try {
                    // A directive that fails to parse is dropped without a reply.
                    host.render(app, sessionId, new JSONObject(intent.getStringExtra(
                            EXTRA_DIRECTIVE)));
                } catch (Exception ignored) {
                }
                return;
            case OP_CLOSE:
                host.close(app, sessionId);
                return;
            case OP_STOP:
                host.stop(app, sessionId);
                return;
            case OP_SELECT_HOST:
                // Every non-target process stops its capsule for the session. For example, with
                // hosts 777 and 888 attached and target 777, 888 removes its capsule and 777 keeps
                // it. The owner sent this request and skips it by pid.
                if (intent.getIntExtra(EXTRA_TARGET_PID, 0) != Process.myPid()) {
                    host.stop(app, sessionId);
                }
                return;
        }
        // Only the process that registered an owner for the session acts on events; host processes
        // and unregistered sessions end here.
        OwnerCallback owner = owners.get(sessionId);
        if (owner == null) {
            return;
        }
        RemoteEvent event = new RemoteEvent(senderPid, intent.getStringExtra(EXTRA_PROCESS_NAME),
                intent.getStringExtra(EXTRA_ACTIVITY_NAME));
        switch (op) {
            case OP_ATTACHED:
                owner.onRemoteHostAttached(event);
                break;
            case OP_CLICK:
                owner.onRemoteHostClick(event);
                break;
            case OP_PAUSED:
                owner.onRemoteHostPaused(event);
                break;
            case OP_RESUMED:
                owner.onRemoteHostResumed(event);
                break;
            case OP_CLOSE_RESULT:
                owner.onRemoteCloseResult(event, intent.getBooleanExtra(EXTRA_COMPLETED, false),
                        intent.getStringExtra(EXTRA_MESSAGE));
                break;
        }
    }

    /**
     * Turns a host's local callbacks into broadcasts back to the owner. Events other than
     * close_result carry completed false and an empty message.
     */
    private RewardCapsuleHost.Callback relay(String sessionId) {
        return new RewardCapsuleHost.Callback() {
            @Override
            public void onHostAttached(HostEvent event) {
                send(sessionId, OP_ATTACHED, event, false, "");
            }

            @Override
            public void onHostClick(HostEvent event) {
                send(sessionId, OP_CLICK, event, false, "");
            }

            @Override
            public void onHostPaused(HostEvent event) {
                send(sessionId, OP_PAUSED, event, false, "");
            }

            @Override
            public void onHostResumed(HostEvent event) {
                send(sessionId, OP_RESUMED, event, false, "");
            }

            @Override
            public void onCloseResult(HostEvent event, boolean completed, String message) {
                send(sessionId, OP_CLOSE_RESULT, event, completed, message);
            }
        };
    }

    /**
     * The HostEvent's pid is not put in the extras. The owner takes the pid from the sender pid
     * that intent stamps, which is this process's own.
     */
    private void send(String sessionId, String op, HostEvent event, boolean completed,
                      String message) {
        app.sendBroadcast(intent(sessionId, op)
                .putExtra(EXTRA_PROCESS_NAME, event.processName)
                .putExtra(EXTRA_ACTIVITY_NAME, event.activityName)
                .putExtra(EXTRA_COMPLETED, completed)
                .putExtra(EXTRA_MESSAGE, message));
    }
}
