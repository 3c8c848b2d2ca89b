/*
 * Loads one strip-style banner for the request's placement and hands it to the callback as a
 * single TapIQYBannerSession. Each path ends in one callback: 9999 before a successful
 * TapIQYManagerHolder init, -1 for a missing client or a null ad, otherwise the SDK's own code or
 * the session list.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyBanner;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyBannerStyle;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.adapter.AdapterBannerLoader;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;

import java.util.Collections;

public final class TapIQYBannerLoader implements AdapterBannerLoader {

  @Override
  public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterBannerSession> callback) {
    // The flag is set only by the init success callback, so a load before that callback fires, or
    // after a failed init, fails here.
    if (!TapIQYManagerHolder.initSuccess.get()) {
      callback.onFailure(9999, "请初始化SDK");
      return;
    }

    QyClient qyClient = QySdk.getAdClient();
    if (qyClient == null) {
      callback.onFailure(-1, "爱奇艺创建qyClient 失败");
      return;
    }
    qyClient.createAdNative(context).loadBannerAd(
        QyAdSlot.newQyBannerAdSlot().codeId(request.getPlacementId()).bannerStyle(QyBannerStyle.QYBANNER_STRIP)
            .build(),
        new IQYNative.BannerAdListener() {
          @Override
          public void onError(int code, String message) {
            callback.onFailure(code, message);
          }

          @Override
          public void onBannerAdLoad(IQyBanner ad) {
            // A null ad becomes a failure, so a session never wraps a null banner.
            if (ad == null) {
              callback.onFailure(-1, "爱奇艺 Banner 返回为空");
              return;
            }
            callback.onSuccess(Collections.singletonList(
                new TapIQYBannerSession(ad, request.getPlacementId())));
          }
        });
  }
}
