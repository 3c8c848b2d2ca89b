/*
 * Holds a loaded splash ad for the hosted splash flow. The constructor forwards the provider's
 * click, show, skip and time-over events to the event sink, reporting both skip and time-over as a
 * close. show() moves the provider's splash view into the host container, and the price, metadata
 * and bid reports all read the ad's extras through one helper. destroy() clears the ad once; after
 * that, show() returns silently, isValid() is false and the extras are empty.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.mcto.sspsdk.IQySplash;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedSplashSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapIQYSplashSession implements AdapterHostedSplashSession {
    /**
     * Volatile so a sink set after construction is seen by the listener callbacks; NONE until
     * then.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private final String placementId;
    /**
     * Not final because destroy() clears it; readers copy it to a local before using it.
     */
    private IQySplash ad;

    TapIQYSplashSession(IQySplash ad, String placementId) {
        this.ad = ad;
        this.placementId = placementId;

        ad.setSplashInteractionListener(new IQySplash.IAdInteractionListener() {
            @Override
            public void onAdClick() {
                eventSink.onClick(null);
            }

            @Override
            public void onAdShow() {
                eventSink.onShow(null);
            }

            @Override
            public void onAdSkip() {
                eventSink.onClose();
            }

            @Override
            public void onAdTimeOver() {
                eventSink.onClose();
            }
        });
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink != null ? eventSink : AdapterAdEventSink.NONE;
    }

    @Override
    public void show(ViewGroup container) {
        IQySplash ad = this.ad;
        if (ad == null) {
            return;
        }
        View splashView = ad.getSplashView();
        // The host is told about the view before the null check, so it also receives null when
        // there is no view; in that case a render failure with code -1 follows.
        eventSink.onViewAcquired(splashView);
        if (splashView == null) {
            eventSink.onRenderFailure(null, -1, "splash view 为空");
            return;
        }
        // A View can have only one parent, and addView throws IllegalStateException if it already
        // has one, so the view is first removed from any earlier container, e.g. when show() runs
        // a second time.
        ViewParent viewParent = splashView.getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(splashView);
        }

        container.addView(splashView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    @Override
    public void destroy() {
        // compareAndSet lets only the first call clear the ad; later calls do nothing.
        if (destroyed.compareAndSet(false, true)) {
            ad = null;
        }
    }

    @Override
    public boolean isValid() {
        return !destroyed.get() && ad != null;
    }

    @Override
    public long getExpirationTimestamp() {
        // No expiry is tracked for this ad, so 0 is returned.
        return 0;
    }

    @Override
    public long getPrice() {
        // A missing key or a destroyed ad gives null and so 0; a non-numeric value throws
        // NumberFormatException, a RuntimeException, which also gives 0.
        String price = extras().get("price");
        if (price == null) {
            return 0;
        }
        try {
            return Long.parseLong(price);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public Map<String, Object> getMetadata() {
        Map<String, String> extras = extras();
        Map<String, Object> source = new HashMap<>();
        if (extras.containsKey("impressionId")) {
            source.put("request_id", extras.get("impressionId"));
        }
        if (extras.containsKey("price")) {
            source.put("price", extras.get("price"));
        }
        return AdapterAdMetadata.fromProvider(source);
    }

    @Override
    public void sendWin(long winPrice, long winSecondPrice, String winnerAdnName) {
        IQYBidInfoReporter.reportWin(extras().get("impressionId"), placementId, 5564, winPrice, winnerAdnName);
    }

    @Override
    public void sendLoss(long winPrice, String winnerAdnName, String winnerAdnId) {
        IQYBidInfoReporter.reportLoss(extras().get("impressionId"), placementId, 5564, winPrice, winnerAdnId, 1);
    }

    /**
     * The local copy keeps destroy() from clearing the field between the null check and
     * getAdExtra(); a null map from the provider is also replaced by an empty one.
     */
    private Map<String, String> extras() {
        IQySplash ad = this.ad;
        Map<String, String> extra = ad == null ? null : ad.getAdExtra();
        return extra == null ? Collections.emptyMap() : extra;
    }
}
