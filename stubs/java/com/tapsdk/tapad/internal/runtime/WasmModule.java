// Stand-in for the signed Core module core/module.wasm (not in this repository): answers from its input.
package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

public final class WasmModule {
    private static final String FN_LOAD = "ad_load_provider_exit_guard_instance";
    private static final String FN_EVENT = "ad_provider_reward_event_instance";

    public interface IntCallback {
        void onResult(int result);
    }

    WasmModule() {
    }

    public boolean hasFunction(String name) {
        return FN_LOAD.equals(name) || FN_EVENT.equals(name);
    }

    public int callIntSync(String function, int instanceId, String json) {
        Object trackId = parse(json).opt("track_id");
        return FN_LOAD.equals(function) && trackId instanceof String && !((String) trackId).isEmpty() ? 1 : 0;
    }

    /** Decides on the runtime thread; the instance callback, then the result, come on the main thread. */
    public void callInt(String function, IntCallback callback, int instanceId, String json) {
        DirichletRuntime.getInstance().runOnRuntimeQueue(() -> {
            int kind = FN_EVENT.equals(function) ? parse(json).optInt("kind") : 0;
            String call = kind == 21 ? "onRewardFallbackCapsuleShow"
                    : kind == 19 ? "onAdClose"
                    : kind == 22 ? "onRewardFallbackProviderCloseEvaluated" : null;
            String payload = kind == 21 ? "{\"text\":\"Close ad\"}" : "{}";
            DirichletRuntime.onMain(() -> {
                WasmAdInstance instance = WasmAdInstance.LIVE.get(instanceId);
                if (call != null && instance != null) {
                    instance.callback.call(call, payload);
                }
                callback.onResult(FN_EVENT.equals(function) ? 1 : 0);
            });
        });
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
