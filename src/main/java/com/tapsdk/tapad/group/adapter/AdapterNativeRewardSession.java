package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A rewarded ad whose views the mediation layer lays out on the host's activity.
 */
public interface AdapterNativeRewardSession extends AdapterRewardSession {
    FrameLayout createActivityRoot(Activity activity);

    void bind(Activity activity, AdapterNativeFullscreenBinding binding);

    boolean updateFullscreenInteractionViews(List<View> creativeViews, List<View> clickViews,
                                             List<View> directViews);

    boolean updateFullscreenCreativeViews(List<View> creativeViews);

    boolean supportsVideoMuteControl();

    void setVideoMuted(boolean muted);
}
