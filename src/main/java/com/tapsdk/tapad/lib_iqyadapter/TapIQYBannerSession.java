/*
 * Wraps a loaded banner so the host can get its view, read price and metadata, and send bid
 * results. The constructor registers one listener that forwards SDK events to the sink stored by
 * setEventSink; events before a sink is set are dropped. Price, metadata and bid reports all read
 * the ad's extra map under "price" and "impressionId".
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.view.View;
import android.widget.FrameLayout;

import com.mcto.sspsdk.IQyBanner;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class TapIQYBannerSession implements AdapterBannerSession {
  private final IQyBanner ad;
  private final String placementId;
  /**
   * Null until setEventSink runs; each listener method reads it once into a local, so the null
   * check and the call use the same sink even if another thread replaces it.
   */
  private volatile AdapterAdEventSink eventSink;
  private FrameLayout container;

  TapIQYBannerSession(IQyBanner ad, String placementId) {
    this.ad = ad;
    this.placementId = placementId;
    ad.setBannerInteractionListener(new IQyBanner.IAdInteractionListener() {
      @Override
      public void onAdShow() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
          sink.onShow(getView());
        }
      }

      @Override
      public void onAdClick() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
          sink.onClick(null);
        }
      }

      @Override
      public void onAdClose() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
          sink.onClose();
        }
      }

      @Override
      public void onRenderSuccess() {
        AdapterAdEventSink sink = eventSink;
        // Reports the wrapper from getView with its current width and height, and is skipped while
        // the banner has no view.
        View view = getView();
        if (sink != null && view != null) {
          sink.onRenderSuccess(view, view.getWidth(), view.getHeight());
        }
      }

      @Override
      public void onAdStart() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
          sink.onVideoStart();
        }
      }

      @Override
      public void onAdStop() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
          // The SDK's stop event is forwarded as a pause, and completion reports position 0.
          sink.onVideoPause();
        }
      }

      @Override
      public void onAdComplete() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
          sink.onVideoComplete(0L);
        }
      }

      @Override
      public void onAdPlayError() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
          sink.onVideoFailure(-1, "爱奇艺banner播放错误");
        }
      }
    });
  }

  @Override
  public void setEventSink(AdapterAdEventSink sink) {
    this.eventSink = sink;
  }

  @Override
  public View getView() {
    // The wrapper is built once and cached, so every caller gets the same FrameLayout; while the
    // SDK has no banner view nothing is cached and the next call tries again.
    FrameLayout cached = container;
    if (cached != null) {
      return cached;
    }
    View bannerView = ad.getBannerView();
    if (bannerView == null) {
      return null;
    }
    FrameLayout wrapper = new FrameLayout(bannerView.getContext());
    // The banner fills the wrapper, so it takes whatever size the host gives the wrapper.
    wrapper.addView(bannerView, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    container = wrapper;
    return wrapper;
  }

  @Override
  public void destroy() {
    ad.destroy();
  }


  @Override
  public long getPrice() {
    Map<String, String> adExtra = ad.getAdExtra();
    long price = 0L;
    // A missing map, a missing key or a value Long.parseLong rejects all give 0; e.g. "150" gives
    // 150, "1.5" gives 0.
    if (adExtra != null && adExtra.containsKey("price")) {
      try {
        price = Long.parseLong(adExtra.get("price"));
      } catch (RuntimeException ignored) {
      }
    }
    return price;
  }

  @Override
  public Map<String, Object> getMetadata() {
    Map<String, String> adExtra = ad.getAdExtra();
    if (adExtra == null) {
      adExtra = Collections.emptyMap();
    }
    Map<String, Object> metadata = new HashMap<>();
    // impressionId is exposed as request_id, and price stays the raw string rather than the parsed
    // long.
    if (adExtra.containsKey("impressionId")) {
      metadata.put("request_id", adExtra.get("impressionId"));
    }
    if (adExtra.containsKey("price")) {
      metadata.put("price", adExtra.get("price"));
    }
    return AdapterAdMetadata.fromProvider(metadata);
  }

  @Override
  public void sendWin(long price, long secondPrice, String winnerAdnName) {
    Map<String, String> adExtra = ad.getAdExtra();
    // The impression id is null when the ad has no extras; both reports pass the placement id and
    // the fixed value 5564, and the loss report adds the winner id and a fixed 1.
    IQYBidInfoReporter.reportWin(adExtra == null ? null : adExtra.get("impressionId"), placementId,
      5564, price, winnerAdnName);
  }

  @Override
  public void sendLoss(long winPrice, String winnerAdnName, String winnerAdnId) {
    Map<String, String> adExtra = ad.getAdExtra();
    IQYBidInfoReporter.reportLoss(adExtra == null ? null : adExtra.get("impressionId"), placementId,
      5564, winPrice, winnerAdnId, 1);
  }
}
