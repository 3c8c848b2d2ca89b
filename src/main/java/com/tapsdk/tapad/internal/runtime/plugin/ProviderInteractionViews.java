/*
 * Holds the three view lists a presenter hands a provider for binding: views that take clicks,
 * creative clicks and direct downloads.
 */
package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * The views of a presented ad that take clicks, creative clicks and direct downloads. A null list
 * reads as empty.
 */
public final class ProviderInteractionViews {
    /**
     * The caller's lists are stored as given, not copied, so later changes to them show through
     * the getters.
     */
    private final List<View> clickViews;
    private final List<View> creativeViews;
    private final List<View> directDownloadViews;

    public ProviderInteractionViews(List<View> clickViews, List<View> creativeViews,
                                    List<View> directDownloadViews) {
        this.clickViews = orEmpty(clickViews);
        this.creativeViews = orEmpty(creativeViews);
        this.directDownloadViews = orEmpty(directDownloadViews);
    }

    public List<View> getClickViews() {
        return clickViews;
    }

    public List<View> getCreativeViews() {
        return creativeViews;
    }

    public List<View> getDirectDownloadViews() {
        return directDownloadViews;
    }

    /**
     * A null becomes the shared immutable empty list, so getters never return null; adding to that
     * list throws.
     */
    private static List<View> orEmpty(List<View> views) {
        return views == null ? Collections.<View>emptyList() : views;
    }
}
