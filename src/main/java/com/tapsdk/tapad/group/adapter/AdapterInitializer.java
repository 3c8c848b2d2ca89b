/*
 * The contract for starting a provider's SDK with the host config and reporting the result through
 * the callback.
 */
package com.tapsdk.tapad.group.adapter;

import android.content.Context;

public interface AdapterInitializer {
    void initialize(Context context, AdapterInitConfig config, AdapterInitCallback callback);
}
