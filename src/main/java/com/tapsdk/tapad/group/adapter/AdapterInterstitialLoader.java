/*
 * The contract a provider implements to load interstitials for a timed request and return them as
 * interstitial sessions.
 */
package com.tapsdk.tapad.group.adapter;

import android.content.Context;

public interface AdapterInterstitialLoader {
    void load(Context context, AdapterInterstitialLoadRequest request,
              AdapterLoadCallback<AdapterInterstitialSession> callback);
}
