// Stand-in for the signed Core runtime (not in this repository): starts the stand-in runtime.
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

public final class WasmRuntimeController {
    private static final WasmRuntimeController INSTANCE = new WasmRuntimeController();

    public static WasmRuntimeController getInstance() {
        return INSTANCE;
    }

    public boolean ensureRewardCoreInitialized(Context context) {
        DirichletRuntime.getInstance().ready = true;
        return true;
    }
}
