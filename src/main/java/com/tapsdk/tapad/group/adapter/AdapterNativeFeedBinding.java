package com.tapsdk.tapad.group.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The host's container for one native feed ad and the views in it that take clicks.
 */
public final class AdapterNativeFeedBinding {
    private final FrameLayout container;
    private final List<View> clickViews;
    private final List<View> creativeViews;

    public AdapterNativeFeedBinding(FrameLayout container, List<View> clickViews,
                                    List<View> creativeViews) {
        this.container = container;
        this.clickViews = clickViews;
        this.creativeViews = creativeViews;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public List<View> getClickViews() {
        return clickViews;
    }

    public List<View> getCreativeViews() {
        return creativeViews;
    }

    /**
     * Moves the container's children into the provider's container, which then fills the
     * container.
     */
    public void installProviderContainer(FrameLayout providerContainer) {
        while (container.getChildCount() > 0) {
            View child = container.getChildAt(0);
            container.removeViewAt(0);
            providerContainer.addView(child);
        }
        container.addView(providerContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds the view above the ad, at the bottom end corner.
     */
    public void addOverlay(View overlay) {
        container.addView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }
}
