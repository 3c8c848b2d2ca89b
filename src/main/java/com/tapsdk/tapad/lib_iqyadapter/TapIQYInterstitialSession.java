/*
 * Wraps a loaded full-screen ad so the host can show it, check it, destroy it once, read price and
 * metadata, and report bid results. The constructor routes SDK events to the current sink, and
 * extras() supplies the ad's extra map, or an empty one, to every price, metadata and report call.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.app.Activity;

import com.mcto.sspsdk.IQyFullScreenAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapIQYInterstitialSession implements AdapterHostedInterstitialSession {

  private final IQyFullScreenAd ad;
  private final String placementId;
  private final AtomicBoolean destroyed = new AtomicBoolean(false);
  /**
   * Starts as NONE and setEventSink turns null into NONE, so listener methods call it with no null
   * checks.
   */
  private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

  TapIQYInterstitialSession(IQyFullScreenAd ad, String placementId) {
    this.ad = ad;
    this.placementId = placementId;
    ad.setAdInteractionListener(new IQyFullScreenAd.AdInteractionListener() {
      @Override
      public void onAdShow() {
        eventSink.onShow(null);
      }

      @Override
      public void onAdClick() {
        eventSink.onClick(null);
      }

      @Override
      public void onError(int code, String message) {
        // SDK errors after loading are reported as render failures with no view.
        eventSink.onRenderFailure(null, code, message);
      }

      @Override
      public void onAdClose() {
        eventSink.onClose();
      }

      @Override
      public void onVideoComplete() {
        eventSink.onVideoComplete(0L);
      }
    });
  }

  @Override
  public void setEventSink(AdapterAdEventSink sink) {
    eventSink = sink == null ? AdapterAdEventSink.NONE : sink;
  }

  @Override
  public void show(Activity activity) {
    ad.showAd(activity);
  }

  @Override
  public void destroy() {
    // compareAndSet lets only the first destroy call reach ad.destroy, even if destroy runs twice
    // or on two threads.
    if (destroyed.compareAndSet(false, true)) {
      ad.destroy();
    }
  }

  @Override
  public boolean isValid() {
    // Once destroyed the session is invalid whatever the ad itself reports.
    return !destroyed.get() && ad.isValid();
  }

  @Override
  public long getPrice() {
    // A missing or unparseable price gives 0; "200" gives 200.
    String raw = extras().get("price");
    if (raw == null) {
      return 0L;
    }
    try {
      return Long.parseLong(raw);
    } catch (RuntimeException ignored) {
      return 0L;
    }
  }

  @Override
  public Map<String, Object> getMetadata() {
    Map<String, String> extras = extras();
    Map<String, Object> metadata = new HashMap<>();
    if (extras.containsKey("impressionId")) {
      metadata.put("request_id", extras.get("impressionId"));
    }
    if (extras.containsKey("price")) {
      metadata.put("price", extras.get("price"));
    }
    return AdapterAdMetadata.fromProvider(metadata);
  }

  @Override
  public void sendWin(long price, long secondPrice, String winnerAdnName) {
    IQYBidInfoReporter.reportWin(extras().get("impressionId"), placementId,
      5564, price, winnerAdnName);
  }

  @Override
  public void sendLoss(long winPrice, String winnerAdnName, String winnerAdnId) {
    IQYBidInfoReporter.reportLoss(extras().get("impressionId"), placementId,
      5564, winPrice, winnerAdnId, 1);
  }

  /**
   * Never returns null, so callers use get and containsKey directly; a missing impressionId
   * reaches the reporter as null.
   */
  private Map<String, String> extras() {
    Map<String, String> adExtra = ad.getAdExtra();
    return adExtra == null ? Collections.emptyMap() : adExtra;
  }
}
