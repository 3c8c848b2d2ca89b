package com.tapsdk.tapad.group.adapter;

import android.view.ViewGroup;

/**
 * A splash ad that the provider renders into a host container.
 */
public interface AdapterHostedSplashSession extends AdapterSplashSession {
    void show(ViewGroup container);

    long getExpirationTimestamp();
}
