package com.tapsdk.tapad.group.adapter;

import android.app.Activity;

/**
 * An interstitial that the provider shows on its own surface.
 */
public interface AdapterHostedInterstitialSession extends AdapterInterstitialSession {
    void show(Activity activity);
}
