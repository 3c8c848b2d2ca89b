/*
 * Base for a native session's event handling. Each relayed event reads the current
 * ProviderEventSink once and forwards only when that sink is non-null and the subclass's
 * canRelayProviderEvent allows it. Render, video and download events are not overridden, so they
 * fall to the interface's empty defaults. View acquisition skips the gate and always goes to the
 * subclass hook, even when no sink is bound.
 */
package com.tapsdk.tapad.group.ads;

import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.internal.selfrender.ProviderEventSink;

/**
 * Hands a native provider's events on to the bound sink while one is bound and relaying is
 * allowed.
 */
abstract class NativeProviderEventRelay implements AdapterAdEventSink {
    /**
     * Volatile, so a bind or clear on one thread is seen by events arriving on another.
     */
    private volatile ProviderEventSink providerEventSink;

    void bindProviderEventSink(ProviderEventSink sink) {
        providerEventSink = sink;
    }

    void clearProviderEventSink() {
        providerEventSink = null;
    }

    protected abstract void onProviderViewAcquired(View view);

    protected abstract boolean canRelayProviderEvent();

    private ProviderEventSink relay() {
        // Reading the field once means a clear that races with an event cannot cause a call on
        // null.
        ProviderEventSink sink = providerEventSink;
        return sink != null && canRelayProviderEvent() ? sink : null;
    }

    @Override
    public void onShow(View view) {
        ProviderEventSink sink = relay();
        if (sink != null) {
            sink.onShow(view);
        }
    }

    @Override
    public void onClick(View view) {
        ProviderEventSink sink = relay();
        if (sink != null) {
            sink.onClick(view);
        }
    }

    @Override
    public void onCreativeClick(View view) {
        ProviderEventSink sink = relay();
        if (sink != null) {
            sink.onCreativeClick(view);
        }
    }

    @Override
    public void onClose() {
        ProviderEventSink sink = relay();
        if (sink != null) {
            sink.onClose();
        }
    }

    @Override
    public void onRewardVerify(boolean success, int amount, String name, int code,
                               String message) {
        ProviderEventSink sink = relay();
        if (sink != null) {
            sink.onRewardVerify(success, amount, name, code, message);
        }
    }

    @Override
    public void onViewAcquired(View view) {
        onProviderViewAcquired(view);
    }
}
