/*
 * Runs a provider's exit-guard reward capsule on top of a signed WebAssembly core module. The
 * capsule can be hosted in this process or in another one. The public prepare method builds the
 * presenter and starts it. That path initializes the runtime on the main thread, loads the core
 * bundle, creates and configures an instance on the runtime queue, and marks the core ready. Only
 * once the core is ready and the provider has reported its ad shown does it register with the
 * process bridge and start both hosts. Host and provider events travel to the module as JSON
 * objects tagged with a numeric kind. Module callbacks come back through onCallback and hop to the
 * main thread to render, verify rewards or close. Teardown happens once, guarded by the volatile
 * disposed flag.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.tapsdk.tapad.internal.runtime.CoreMediationTelemetryBridge;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmAdInstance;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.WasmRuntimeController;
import com.tapsdk.tapad.internal.selfrender.ProviderRewardLoadFacts;
import com.tapsdk.tapad.internal.selfrender.ProviderRewardSession;
import com.tapsdk.tapad.internal.selfrender.RewardCapsuleHost;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class ProviderExitGuardPresenter implements RewardCapsuleHost.Callback,
        RewardCapsuleProcessBridge.OwnerCallback {

    private static final String TAG = "ProviderExitGuardPresenter";

    /**
     * Export called synchronously with the instance id and load facts; a result of 1 means
     * configured, 0 means quietly stop, anything else fails.
     */
    private static final String FN_LOAD = "ad_load_provider_exit_guard_instance";

    /**
     * Export that receives every outgoing event as a JSON string carrying a numeric kind field.
     */
    private static final String FN_EVENT = "ad_provider_reward_event_instance";

    private static final String CORE_MEDIATION_STATUS_CALLBACK = "onCoreMediationStatusEvent";

    /**
     * Kind codes below are written into the kind field of events sent through FN_EVENT.
     */
    private static final int EVENT_SHOWN = 3;

    private static final int EVENT_CLICKED = 4;

    private static final int EVENT_EXIT_GUARD_CLICKED = 19;

    private static final int EVENT_EXIT_GUARD_CLOSE_RESULT = 20;

    private static final int EVENT_EXIT_GUARD_HOST_ATTACHED = 21;

    private static final int EVENT_PROVIDER_CLOSED = 22;

    private final Context context;

    /**
     * Keys this presenter in the local host and the process bridge. The pid plus a random UUID
     * keeps concurrent sessions apart.
     */
    private final String sessionId = Process.myPid() + "-" + UUID.randomUUID();

    private final Handler main = new Handler(Looper.getMainLooper());

    private final ProviderRewardLoadFacts loadFacts;

    private final ProviderRewardSession.HostEvents hostEvents;

    /**
     * Empty until prepareOnRuntime succeeds, and reset to empty on teardown. Readers go through
     * instance(), which also rejects disposed instances.
     */
    private WeakReference<WasmAdInstance> instanceRef = new WeakReference<>(null);

    /**
     * Set on the main thread only after FN_LOAD returns 1; one of the two conditions
     * maybeStartHost waits for.
     */
    private boolean coreReady;

    private boolean providerShown;

    private long providerShownAtMs;

    /**
     * Makes maybeStartHost act at most once, whichever of core readiness or provider shown arrives
     * last.
     */
    private boolean hostStarted;

    private boolean shownSent;

    /**
     * Latches the first onAdClose so repeated close callbacks don't close the hosts again.
     */
    private boolean closeRequested;

    private volatile boolean disposed;

    /**
     * True while a provider-closed event is waiting for the module's answer; the stored completion
     * below belongs to that wait.
     */
    private boolean providerCloseEvaluationPending;

    private Runnable providerCloseCompletion;

    /**
     * -1 means no host has attached yet. The first positive pid accepted by selectHost stays
     * selected for the life of the session.
     */
    private int selectedHostPid = -1;

    private final WeakReference<Activity> launchActivity;

    private ProviderExitGuardPresenter(Activity activity, ProviderRewardLoadFacts loadFacts,
                                       ProviderRewardSession.HostEvents hostEvents) {
        // Keeps only the application context so the activity is not retained. A null activity
        // leaves context null, and start then disposes immediately.
        this.context = activity != null ? activity.getApplicationContext() : null;
        this.launchActivity = new WeakReference<>(activity);
        this.loadFacts = loadFacts;
        this.hostEvents = hostEvents;
    }

    /**
     * False after disposal, for non-positive pids, and before any host is selected, because -1
     * never equals a positive pid.
     */
    private boolean isSelectedHost(int hostPid) {
        return !disposed && hostPid > 0 && selectedHostPid == hostPid;
    }

    /**
     * Finishes a pending close evaluation once. The completion is copied before disposeOnMain,
     * which also clears the field, so the callback still runs after teardown; a second call
     * returns early because the flag is already false.
     */
    private void completeProviderCloseEvaluation() {
        if (!providerCloseEvaluationPending) {
            return;
        }
        providerCloseEvaluationPending = false;
        Runnable completion = providerCloseCompletion;
        providerCloseCompletion = null;
        disposeOnMain();
        if (completion != null) {
            completion.run();
        }
    }

    /**
     * Idempotent teardown: it stops the local host, stops and unregisters the remote side, then
     * disposes the instance.
     */
    private void disposeOnMain() {
        if (disposed) {
            return;
        }
        disposed = true;
        providerCloseEvaluationPending = false;
        providerCloseCompletion = null;

        RewardCapsuleHost.getInstance().stop(context, sessionId);
        RewardCapsuleProcessBridge remoteBridge = RewardCapsuleProcessBridge.getInstance();
        remoteBridge.stopRemote(context, sessionId);
        remoteBridge.unregisterOwner(sessionId);

        // The reference is swapped to empty before disposing, so instance() returns null for any
        // event sent during or after teardown.
        WeakReference<WasmAdInstance> current = instanceRef;
        instanceRef = new WeakReference<>(null);
        WasmAdInstance instance = current.get();
        if (instance != null) {
            instance.dispose();
        }
    }

    private void failClosed(String reason) {
        runOnMain(this::dispose);
    }

    /**
     * Runs on the main thread via onCallback and dispatches on the callback name; unknown names
     * other than onAdClose are ignored.
     */
    private void handleCallback(String functionName, JSONObject json) {
        if (disposed) {
            return;
        }
        if (CORE_MEDIATION_STATUS_CALLBACK.equals(functionName)) {
            CoreMediationTelemetryBridge.report(json);
            return;
        }

        if ("onRewardFallbackCapsuleShow".equals(functionName)
                || "onRewardFallbackCapsuleUpdate".equals(functionName)
                || "onRewardFallbackCountdownComplete".equals(functionName)) {
            render(json);
            return;
        }

        if ("onRewardFallbackProviderCloseEvaluated".equals(functionName)) {
            completeProviderCloseEvaluation();
            return;
        }

        if ("onRewardVerify".equals(functionName)) {
            Object successValue = json.opt("success");
            Object amountValue = json.opt("amount");
            Object nameValue = json.opt("name");
            Object codeValue = json.opt("code");
            Object messageValue = json.opt("message");
            Object rewardSourceValue = json.opt("reward_source");
            // Every field must be present with the exact JSON type. A missing or mistyped field
            // drops the verification without notifying hostEvents.
            if (!(successValue instanceof Boolean)
                    || !(amountValue instanceof Number)
                    || !(nameValue instanceof String)
                    || !(codeValue instanceof Number)
                    || !(messageValue instanceof String)
                    || !(rewardSourceValue instanceof String)) {
                return;
            }
            // Values are widened to long before the int range check. For example, an amount of
            // 3000000000 exceeds Integer.MAX_VALUE and is dropped rather than wrapping negative; a
            // fractional amount such as 2.7 truncates to 2.
            long amount = ((Number) amountValue).longValue();
            long code = ((Number) codeValue).longValue();
            if (amount < Integer.MIN_VALUE || amount > Integer.MAX_VALUE
                    || code < Integer.MIN_VALUE || code > Integer.MAX_VALUE) {
                return;
            }
            hostEvents.onRewardVerified(
                    (Boolean) successValue,
                    (int) amount,
                    (String) nameValue,
                    (int) code,
                    (String) messageValue,
                    (String) rewardSourceValue);
            return;
        }

        if (!"onAdClose".equals(functionName) || closeRequested) {
            return;
        }
        closeRequested = true;
        // Routing matches render. With no host selected (pid -1) both branches fire; a host
        // selected in this process gets only the local close; a remote pid gets only the remote
        // close.
        if (selectedHostPid <= 0 || selectedHostPid == Process.myPid()) {
            RewardCapsuleHost.getInstance().close(context, sessionId);
        }
        if (selectedHostPid <= 0 || selectedHostPid != Process.myPid()) {
            RewardCapsuleProcessBridge.getInstance().closeRemote(context, sessionId);
        }
    }

    private WasmAdInstance instance() {
        WasmAdInstance instance = instanceRef.get();
        return instance == null || instance.isDisposed() ? null : instance;
    }

    private JSONObject loadMeta() throws JSONException {
        return loadFacts.toJson();
    }

    /**
     * Reuses the host fact object, adding kind 20 and argument 1 or 0. When the module
     * acknowledges, onClose is reported only for a completed close, and dispose sits in finally so
     * teardown happens even if onClose throws.
     */
    private void handleCloseResult(JSONObject event, boolean completed, String message) {
        JSONObject json = event != null ? event : new JSONObject();
        try {
            json.put("kind", EVENT_EXIT_GUARD_CLOSE_RESULT);
            json.put("argument", completed ? 1 : 0);
            json.put("message", safe(message));
        } catch (Exception error) {
            dispose();
            return;
        }
        sendEvent(json, () -> {
            try {
                if (completed) {
                    hostEvents.onClose();
                }
            } finally {
                dispose();
            }
        });
    }

    private void loadWasm(DirichletRuntime runtime) {
        runtime.loadModuleFromBundle("core", "core/module.wasm", "core",
                new DirichletRuntime.ModuleLoadCallback() {
                    @Override
                    public void onSuccess(WasmModule module) {
                        prepare(runtime, module);
                    }

                    @Override
                    public void onError(Exception error) {
                        failClosed("signed Core bundle could not be loaded");
                    }
                });
    }

    /**
     * Needs both coreReady and providerShown, in either order, and runs its body once. The owner
     * is registered before startRemote so remote callbacks can find this presenter.
     */
    private void maybeStartHost() {
        if (disposed || !coreReady || !providerShown || hostStarted) {
            return;
        }
        hostStarted = true;
        RewardCapsuleProcessBridge remoteBridge = RewardCapsuleProcessBridge.getInstance();
        remoteBridge.registerOwner(sessionId, this);
        if (!shownSent) {
            shownSent = true;
            JSONObject event = new JSONObject();
            try {
                event.put("kind", EVENT_SHOWN);
                // Clamps the timestamp so a negative value is never sent.
                event.put("monotonic_ms", Math.max(0L, providerShownAtMs));
            } catch (Exception error) {
                // If the shown event cannot be built, the hosts are not started, yet hostStarted
                // stays true, so no later call starts them.
                return;
            }
            sendEvent(event, null);
        }
        RewardCapsuleHost.getInstance().start(context, sessionId, launchActivity.get(), this);
        remoteBridge.startRemote(context, sessionId);
    }

    /**
     * Called by the instance, possibly off the main thread. The payload is parsed here and
     * handling is posted to the main thread.
     */
    private void onCallback(String functionName, String payload) {
        if (disposed) {
            return;
        }
        runOnMain(() -> handleCallback(functionName, json(payload)));
    }

    /**
     * Returns the presenter immediately; loading continues asynchronously, and failures end in
     * dispose rather than an exception.
     */
    public static ProviderExitGuardPresenter prepare(Activity activity,
                                                     ProviderRewardLoadFacts loadFacts,
                                                     ProviderRewardSession.HostEvents hostEvents) {
        ProviderExitGuardPresenter presenter =
                new ProviderExitGuardPresenter(activity, loadFacts, hostEvents);
        presenter.start();
        return presenter;
    }

    /**
     * Runs on the runtime queue, so disposed is checked both before and after publishing the
     * instance, because dispose can run on the main thread meanwhile.
     */
    private void prepareOnRuntime(WasmModule module) {
        try {
            WeakReference<WasmAdInstance> created = WasmAdInstance.create(module, this::onCallback);
            WasmAdInstance instance = created.get();
            if (instance == null || disposed) {
                if (instance != null) {
                    instance.dispose();
                }
                failClosed("Core exit-guard instance could not be created");
                return;
            }
            instanceRef = created;
            if (disposed) {
                instance.dispose();
                instanceRef = new WeakReference<>(null);
                return;
            }
            // loadMeta can throw JSONException, which lands in the Throwable handler and disposes.
            int configured = module.callIntSync(FN_LOAD, instance.instanceId(), loadMeta().toString());
            if (configured == 0) {
                dispose();
                return;
            }
            if (configured != 1) {
                failClosed("Core rejected exit-guard config: " + configured);
                return;
            }
            // State changes for readiness are posted to the main thread, where the other flags are
            // managed.
            main.post(() -> {
                if (disposed) {
                    return;
                }
                coreReady = true;
                maybeStartHost();
            });
        } catch (Throwable error) {
            failClosed("Core exit-guard preparation failed");
        }
    }

    private void render(JSONObject directive) {
        if (selectedHostPid <= 0 || selectedHostPid == Process.myPid()) {
            RewardCapsuleHost.getInstance().render(context, sessionId, directive);
        }
        if (selectedHostPid <= 0 || selectedHostPid != Process.myPid()) {
            RewardCapsuleProcessBridge.getInstance().renderRemote(context, sessionId, directive);
        }
    }

    /**
     * Runs inline when already on the main thread, so callers there see effects synchronously;
     * otherwise the action is queued.
     */
    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            main.post(action);
        }
    }

    /**
     * The first positive pid wins and later calls from that same pid still return true; any other
     * pid gets false. For example, with own pid 1234 and a remote attach from 5678 first, 5678 is
     * selected, the local host is stopped, and a later local attach from 1234 is rejected.
     */
    private boolean selectHost(int remotePid) {
        if (disposed || remotePid <= 0) {
            return false;
        }
        if (selectedHostPid > 0) {
            return selectedHostPid == remotePid;
        }
        selectedHostPid = remotePid;
        RewardCapsuleProcessBridge.getInstance().selectHost(context, sessionId, remotePid);
        if (remotePid != Process.myPid()) {
            RewardCapsuleHost.getInstance().stop(context, sessionId);
        }
        return true;
    }

    /**
     * Sends an event with only a kind and no completion.
     */
    private void sendEvent(int kind) {
        JSONObject event = new JSONObject();
        try {
            event.put("kind", kind);
        } catch (Exception error) {
            return;
        }
        sendEvent(event, null);
    }

    /**
     * Null context, load facts or host events end the session before any runtime work. Runtime
     * checks happen on the main thread.
     */
    private void start() {
        if (context == null || loadFacts == null || hostEvents == null) {
            dispose();
            return;
        }
        runOnMain(() -> {
            if (disposed) {
                return;
            }
            if (!WasmRuntimeController.getInstance().ensureRewardCoreInitialized(context)) {
                failClosed("signed Core runtime is unavailable");
                return;
            }
            DirichletRuntime runtime = DirichletRuntime.getInstance();
            if (!runtime.isReady()) {
                failClosed("signed Core runtime is unavailable");
                return;
            }
            loadWasm(runtime);
        });
    }

    /**
     * Safe to call from any thread; the actual teardown always runs through disposeOnMain on the
     * main thread.
     */
    public void dispose() {
        runOnMain(this::disposeOnMain);
    }

    /**
     * Close results from the local host count only when this process is the selected host.
     */
    @Override
    public void onCloseResult(RewardCapsuleHost.HostEvent event, boolean completed, String message) {
        if (!isSelectedHost(Process.myPid())) {
            return;
        }
        handleCloseResult(hostFact(event), completed, message);
    }

    /**
     * A local attach must win host selection before the module is told, via kind 21 plus the host
     * fact fields.
     */
    @Override
    public void onHostAttached(RewardCapsuleHost.HostEvent event) {
        if (!selectHost(Process.myPid())) {
            return;
        }
        JSONObject json = hostFact(event);
        try {
            json.put("kind", EVENT_EXIT_GUARD_HOST_ATTACHED);
        } catch (Exception error) {
            return;
        }
        sendEvent(json, null);
    }

    @Override
    public void onHostClick(RewardCapsuleHost.HostEvent event) {
        if (!isSelectedHost(Process.myPid())) {
            return;
        }
        sendEvent(EVENT_EXIT_GUARD_CLICKED);
    }

    @Override
    public void onHostPaused(RewardCapsuleHost.HostEvent event) {
        if (!isSelectedHost(Process.myPid())) {
            return;
        }
        WasmAdInstance instance = instance();
        if (instance != null) {
            DirichletRuntime.getInstance().triggerPause(instance.instanceId());
        }
    }

    @Override
    public void onHostResumed(RewardCapsuleHost.HostEvent event) {
        if (!isSelectedHost(Process.myPid())) {
            return;
        }
        WasmAdInstance instance = instance();
        if (instance != null) {
            DirichletRuntime.getInstance().triggerResume(instance.instanceId());
        }
    }

    /**
     * Provider clicks are forwarded only after the hosts were started.
     */
    public void onProviderClicked() {
        runOnMain(() -> {
            if (!disposed && hostStarted) {
                sendEvent(EVENT_CLICKED);
            }
        });
    }

    /**
     * A null completion is ignored. If evaluation cannot happen (already disposed, close already
     * requested, core not ready, or an evaluation in flight), it tears down and runs the
     * completion at once. Otherwise it sends kind 22 and waits. Whichever comes first, the
     * module's evaluated callback or the event call's result, runs the completion; the pending
     * flag turns the other into a no-op.
     */
    public void onProviderClosed(Runnable completion) {
        runOnMain(() -> {
            if (completion == null) {
                return;
            }
            if (disposed || closeRequested || !coreReady || providerCloseEvaluationPending) {
                disposeOnMain();
                completion.run();
                return;
            }
            providerCloseEvaluationPending = true;
            providerCloseCompletion = completion;
            JSONObject event = hostFact(null);
            try {
                event.put("kind", EVENT_PROVIDER_CLOSED);
            } catch (Exception error) {
                completeProviderCloseEvaluation();
                return;
            }
            sendEvent(event, this::completeProviderCloseEvaluation);
        });
    }

    /**
     * Records the shown time on the monotonic clock and tries to start the hosts.
     */
    public void onProviderShown() {
        runOnMain(() -> {
            providerShown = true;
            providerShownAtMs = SystemClock.elapsedRealtime();
            maybeStartHost();
        });
    }

    /**
     * Remote events are matched by the reporting process pid against the selected host.
     */
    @Override
    public void onRemoteCloseResult(RewardCapsuleProcessBridge.RemoteEvent event, boolean completed, String message) {
        if (event == null || !isSelectedHost(event.remotePid)) {
            return;
        }
        handleCloseResult(remoteHostFact(event), completed, message);
    }

    @Override
    public void onRemoteHostAttached(RewardCapsuleProcessBridge.RemoteEvent event) {
        if (event == null || !selectHost(event.remotePid)) {
            return;
        }
        JSONObject json = remoteHostFact(event);
        try {
            json.put("kind", EVENT_EXIT_GUARD_HOST_ATTACHED);
        } catch (Exception error) {
            return;
        }
        sendEvent(json, null);
    }

    @Override
    public void onRemoteHostClick(RewardCapsuleProcessBridge.RemoteEvent event) {
        if (event == null || !isSelectedHost(event.remotePid)) {
            return;
        }
        sendEvent(EVENT_EXIT_GUARD_CLICKED);
    }

    @Override
    public void onRemoteHostPaused(RewardCapsuleProcessBridge.RemoteEvent event) {
        if (event == null || !isSelectedHost(event.remotePid)) {
            return;
        }
        WasmAdInstance instance = instance();
        if (instance != null) {
            DirichletRuntime.getInstance().triggerPause(instance.instanceId());
        }
    }

    @Override
    public void onRemoteHostResumed(RewardCapsuleProcessBridge.RemoteEvent event) {
        if (event == null || !isSelectedHost(event.remotePid)) {
            return;
        }
        WasmAdInstance instance = instance();
        if (instance != null) {
            DirichletRuntime.getInstance().triggerResume(instance.instanceId());
        }
    }

    /**
     * Both exports must exist before anything is queued. Instance creation is moved onto the
     * runtime queue, and a refused queue fails the session.
     */
    private void prepare(DirichletRuntime runtime, WasmModule module) {
        if (disposed || !module.hasFunction(FN_LOAD) || !module.hasFunction(FN_EVENT)) {
            failClosed("provider exit-guard exports are unavailable");
            return;
        }
        if (!runtime.runOnRuntimeQueue(() -> prepareOnRuntime(module))) {
            failClosed("Core runtime queue is unavailable");
        }
    }

    /**
     * With no live instance the completion runs immediately, so waiters such as a pending close
     * evaluation are never left hanging.
     */
    private void sendEvent(JSONObject event, Runnable completion) {
        WasmAdInstance instance = instance();
        if (instance == null) {
            if (completion != null) {
                completion.run();
            }
            return;
        }
        instance.module().callInt(FN_EVENT, result -> {
            if (completion != null) {
                completion.run();
            }
        }, instance.instanceId(), event.toString());
    }

    private static String safe(String value) {
        return value != null ? value : "";
    }

    /**
     * A null event yields an empty object, which onProviderClosed relies on. The pid is clamped to
     * at least 0 and missing names become empty strings.
     */
    private static JSONObject hostFact(RewardCapsuleHost.HostEvent event) {
        JSONObject json = new JSONObject();
        if (event != null) {
            try {
                json.put("remote_pid", Math.max(0, event.processId));
                json.put("remote_process_name", safe(event.processName));
                json.put("remote_activity_name", safe(event.activityName));
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    private static JSONObject remoteHostFact(RewardCapsuleProcessBridge.RemoteEvent event) {
        JSONObject json = new JSONObject();
        if (event != null) {
            try {
                json.put("remote_pid", Math.max(0, event.remotePid));
                json.put("remote_process_name", safe(event.remoteProcessName));
                json.put("remote_activity_name", safe(event.remoteActivityName));
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    /**
     * A null or malformed payload becomes an empty object, so handlers see missing fields instead
     * of an exception; onRewardVerify then drops it.
     */
    private static JSONObject json(String value) {
        try {
            return new JSONObject(value != null ? value : "{}");
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }
}
