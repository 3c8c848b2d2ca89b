package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.ViewGroup;

/**
 * The container a presenter reserves for the provider's attribution marks.
 */
public final class ProviderAttributionSlots {
    private final ViewGroup container;

    public ProviderAttributionSlots(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
