/*
 * Loads native feed ads for a placement and wraps each returned ad in its own
 * TapIQYNativeFeedSession. It uses the same guards as the banner and interstitial loaders: 9999
 * before a successful TapIQYManagerHolder init and -1 when QySdk has no client.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyNativeAd;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 爱奇艺原生信息流桥接
 */
public final class TapIQYNativeFeedAdLoader implements AdapterNativeFeedLoader {

  @Override
  public void load(Context context, AdapterLoadRequest request,
      AdapterLoadCallback<AdapterNativeFeedSession> callback) {
    if (!TapIQYManagerHolder.initSuccess.get()) {
      callback.onFailure(9999, "请初始化SDK");
      return;
    }
    QyClient qyClient = QySdk.getAdClient();
    if (qyClient == null) {
      callback.onFailure(-1, "爱奇艺创建qyClient 失败");
      return;
    }
    // The slot asks for the request's ad count, and the callback gets one session per ad actually
    // returned, whatever that count is.
    qyClient.createAdNative(context)
        .loadNativeAd(QyAdSlot.newQyNativeAdSlot().codeId(request.getPlacementId()).adType(2).adCount(request.getAdCount()).build(),
            new IQYNative.QYNativeAdListener() {
              @Override
              public void onError(int code, String message) {
                callback.onFailure(code, message);
              }

              @Override
              public void onNativeAdLoad(List<IQyNativeAd> list) {
                // A null or empty list is reported as a -1 failure, so onSuccess always receives
                // at least one session.
                if (list == null || list.isEmpty()) {
                  callback.onFailure(-1, "爱奇艺返回广告为空");
                  return;
                }
                // Sessions keep the SDK's list order and all share the request's placement id.
                List<AdapterNativeFeedSession> result = new ArrayList<>();
                for (IQyNativeAd ad : list) {
                  result.add(new TapIQYNativeFeedSession(ad, request.getPlacementId()));
                }
                callback.onSuccess(result);
              }
            });
  }
}
