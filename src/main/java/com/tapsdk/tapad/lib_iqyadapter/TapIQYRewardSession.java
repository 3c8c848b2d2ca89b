/*
 * Wraps a loaded reward video ad for the hosted reward flow. The constructor installs one
 * interaction listener that forwards show, click, reward, close, completion and error events to
 * the current event sink, and show() asks the provider ad to present itself on the given activity.
 * destroy() only sets a flag; after that, show() does nothing, isValid() is false, and the price,
 * metadata and bid reports see empty extras.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.app.Activity;

import com.mcto.sspsdk.IQyRewardVideoAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapIQYRewardSession implements AdapterHostedRewardSession {
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private final IQyRewardVideoAd ad;
    private final AdapterRewardLoadRequest request;
    /**
     * Volatile so a sink set on one thread is seen by listener callbacks running on another; the
     * listener reads the field at event time, so a later setEventSink still applies.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapIQYRewardSession(IQyRewardVideoAd ad, AdapterRewardLoadRequest request) {
        this.ad = ad;
        this.request = request;
        ad.setRewardVideoAdInteractionListener(new IQyRewardVideoAd.IAdInteractionListener() {
            @Override
            public void onAdShow() {
                eventSink.onShow(null);
            }

            @Override
            public void onAdClick() {
                eventSink.onClick(null);
            }

            @Override
            public void onRewardVerify(HashMap<String, Object> map) {
                // The provider's reward map is ignored: verification is always reported as passed,
                // with the amount and name taken from the original load request.
                eventSink.onRewardVerify(true, request.getRewardAmount(), request.getRewardName(), 0, "");
            }

            @Override
            public void onAdClose() {
                eventSink.onClose();
            }

            @Override
            public void onVideoComplete() {
                // Reports a duration of 0 because this callback carries none.
                eventSink.onVideoComplete(0);
            }

            @Override
            public void onVideoError(int code, String message) {
                eventSink.onVideoFailure(code, message);
            }

            @Override
            public void onAdNextShow() {
            }
        });
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink != null ? eventSink : AdapterAdEventSink.NONE;
    }

    @Override
    public void show(Activity activity) {
        if (!destroyed.get()) {
            ad.showRewardVideoAd(activity);
        }
    }

    @Override
    public void destroy() {
        destroyed.set(true);
    }

    @Override
    public boolean isValid() {
        // Both the local destroyed flag and the provider's own validity check must pass.
        return !destroyed.get() && ad.isValid();
    }

    @Override
    public long getPrice() {
        Map<String, String> extras = extra();
        try {
            if (extras.containsKey("price")) {
                return Long.parseLong(extras.get("price"));
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    @Override
    public Map<String, Object> getMetadata() {
        Map<String, String> extras = extra();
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
        // The placement id comes from the original request because this session keeps no copy of
        // its own.
        IQYBidInfoReporter.reportWin(extra().get("impressionId"), request.getCommon().getPlacementId(), 5564, winPrice, winnerAdnName);
    }

    @Override
    public void sendLoss(long winPrice, String winnerAdnName, String winnerAdnId) {
        IQYBidInfoReporter.reportLoss(extra().get("impressionId"), request.getCommon().getPlacementId(), 5564, winPrice, winnerAdnId, 1);
    }

    /**
     * Single source of extras for price, metadata and bid reports; it returns an empty map after
     * destroy() or when the provider returns null, so callers can use containsKey and get without
     * null checks.
     */
    private Map<String, String> extra() {
        if (destroyed.get()) {
            return Collections.emptyMap();
        }
        Map<String, String> adExtra = ad.getAdExtra();
        return adExtra == null ? Collections.emptyMap() : adExtra;
    }
}
