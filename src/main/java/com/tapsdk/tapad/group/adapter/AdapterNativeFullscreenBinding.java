/*
 * Holds the roots and view lists passed to a native reward session's bind, and it can be built
 * only through the two factories. Each list is copied into a new ArrayList at construction, so
 * later edits to the caller's lists do not reach the binding, and a null list becomes an empty
 * one. release works in place, so a session that still holds this binding sees empty lists
 * afterwards.
 */
package com.tapsdk.tapad.group.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.runtime.plugin.ProviderAttributionSlots;

import java.util.ArrayList;
import java.util.List;

/**
 * The roots and views a native reward session binds its ad to on the host's activity.
 */
public final class AdapterNativeFullscreenBinding {
    private final FrameLayout overlayRoot;
    private final ViewGroup creativeRoot;
    private final List<View> clickViews;
    private final List<View> creativeViews;
    private final List<View> directDownloadViews;
    private final ProviderAttributionSlots attributionSlots;

    private AdapterNativeFullscreenBinding(FrameLayout overlayRoot, ViewGroup creativeRoot,
                                           List<View> clickViews, List<View> creativeViews,
                                           List<View> directDownloadViews,
                                           ProviderAttributionSlots attributionSlots) {
        this.overlayRoot = overlayRoot;
        this.creativeRoot = creativeRoot;
        // The copies let release clear these lists without touching the caller's originals, and
        // because a null list becomes empty, release never meets a null list.
        this.clickViews = copy(clickViews);
        this.creativeViews = copy(creativeViews);
        this.directDownloadViews = copy(directDownloadViews);
        this.attributionSlots = attributionSlots;
    }

    /**
     * The views are both click and creative views; there are no direct-download views.
     */
    public static AdapterNativeFullscreenBinding withDynamicAttributionSlots(
            FrameLayout overlayRoot, ViewGroup creativeRoot, List<View> views,
            ProviderAttributionSlots attributionSlots) {
        // The same list is passed twice but copied separately, so the click and creative lists are
        // two distinct objects with equal contents.
        return new AdapterNativeFullscreenBinding(
                overlayRoot, creativeRoot, views, views, null, attributionSlots);
    }

    public static AdapterNativeFullscreenBinding withDynamicAttributionSlots(
            FrameLayout overlayRoot, ViewGroup creativeRoot, List<View> clickViews,
            List<View> creativeViews, List<View> directDownloadViews,
            ProviderAttributionSlots attributionSlots) {
        return new AdapterNativeFullscreenBinding(overlayRoot, creativeRoot, clickViews,
                creativeViews, directDownloadViews, attributionSlots);
    }

    public FrameLayout getOverlayRoot() {
        return overlayRoot;
    }

    public ViewGroup getCreativeRoot() {
        return creativeRoot;
    }

    /**
     * These getters return the internal lists themselves, so a caller who edits one changes what
     * the binding holds.
     */
    public List<View> getClickViews() {
        return clickViews;
    }

    public List<View> getCreativeViews() {
        return creativeViews;
    }

    public List<View> getDirectDownloadViews() {
        return directDownloadViews;
    }

    public ProviderAttributionSlots getAttributionSlots() {
        return attributionSlots;
    }

    /**
     * Empties the attribution slots and the view lists, so a replaced binding hands the provider
     * nothing more.
     */
    public void release() {
        // The slots or their container may be null; only a container that exists is emptied.
        if (attributionSlots != null && attributionSlots.getContainer() != null) {
            attributionSlots.getContainer().removeAllViews();
        }
        clickViews.clear();
        creativeViews.clear();
        directDownloadViews.clear();
    }

    private static List<View> copy(List<View> views) {
        return views == null ? new ArrayList<>() : new ArrayList<>(views);
    }
}
