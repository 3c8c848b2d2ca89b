// Stand-in for the signed Core runtime (not in this repository): a module instance and its callback.
package com.tapsdk.tapad.internal.runtime;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class WasmAdInstance {
    private static final AtomicInteger LAST_ID = new AtomicInteger();
    /** Live instances by id; holding them here is what keeps them alive until dispose(). */
    static final Map<Integer, WasmAdInstance> LIVE = new ConcurrentHashMap<>();
    private final int id = LAST_ID.incrementAndGet();
    private final WasmModule module;
    final Callback callback;
    private volatile boolean disposed;

    /** How the module calls back into the instance. */
    public interface Callback {
        void call(String function, String jsonPayload);
    }

    private WasmAdInstance(WasmModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
    }

    public static WeakReference<WasmAdInstance> create(WasmModule module, Callback callback) {
        WasmAdInstance instance = new WasmAdInstance(module, callback);
        LIVE.put(instance.id, instance);
        return new WeakReference<>(instance);
    }

    public int instanceId() {
        return id;
    }

    public WasmModule module() {
        return module;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
        LIVE.remove(id);
    }
}
