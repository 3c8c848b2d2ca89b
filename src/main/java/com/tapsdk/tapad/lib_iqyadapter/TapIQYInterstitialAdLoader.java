/*
 * Requests one full-screen ad for the request's placement and wraps it as a
 * TapIQYInterstitialSession. It fails with 9999 until TapIQYManagerHolder records a successful
 * init and with -1 when QySdk has no client; SDK errors keep their own code and message.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyFullScreenAd;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoader;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;

import java.util.Collections;

public final class TapIQYInterstitialAdLoader implements AdapterInterstitialLoader {

  @Override
  public void load(Context context, AdapterInterstitialLoadRequest request,
      AdapterLoadCallback<AdapterInterstitialSession> callback) {
    if (!TapIQYManagerHolder.initSuccess.get()) {
      callback.onFailure(9999, "请初始化SDK");
      return;
    }
    QyClient qyClient = QySdk.getAdClient();
    if (qyClient == null) {
      callback.onFailure(-1, "爱奇艺创建qyClient 失败");
      return;
    }
    // Read once from the request's common part, so the slot and the session use the same id.
    String placementId = request.getCommon().getPlacementId();
    QyAdSlot adSlot = QyAdSlot.newQyAdSlot()
        .codeId(placementId)
        .timeout((int) Math.min(Integer.MAX_VALUE, request.getTimeoutMillis()))
        .build();
    qyClient.createAdNative(context).loadFullScreenAd(adSlot, new IQYNative.FullScreenAdListener() {
      @Override
      public void onFullScreenAdLoad(IQyFullScreenAd ad) {
        callback.onSuccess(
            Collections.singletonList(new TapIQYInterstitialSession(ad, placementId)));
      }

      @Override
      public void onError(int code, String message) {
        callback.onFailure(code, message);
      }
    });
  }
}
