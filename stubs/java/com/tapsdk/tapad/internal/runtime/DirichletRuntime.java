// Stand-in for the signed Core runtime (not in this repository): one queue thread, no real Wasm.
package com.tapsdk.tapad.internal.runtime;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DirichletRuntime {
    private static final DirichletRuntime INSTANCE = new DirichletRuntime();
    private final Executor queue = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DirichletRuntime");
        thread.setDaemon(true);
        return thread;
    });
    volatile boolean ready;

    public interface ModuleLoadCallback {
        void onSuccess(WasmModule module);

        void onError(Exception error);
    }

    public static DirichletRuntime getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadModuleFromBundle(String bundle, String path, String name, ModuleLoadCallback callback) {
        if ("core/module.wasm".equals(path)) {
            callback.onSuccess(new WasmModule());
        } else {
            callback.onError(new IllegalArgumentException("no module " + path));
        }
    }

    public boolean runOnRuntimeQueue(Runnable task) {
        queue.execute(task);
        return true;
    }

    public void triggerPause(int instanceId) {
        Log.i("DirichletRuntime", "pause " + instanceId);
    }

    public void triggerResume(int instanceId) {
        Log.i("DirichletRuntime", "resume " + instanceId);
    }

    static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
