/*
 * Loads one splash ad and reports it to the callback as a single-element list holding a splash
 * session tied to the placement id. Like the reward loader, it fails with -1 before sending any
 * request when initialisation has not succeeded or no ad client exists. Provider errors keep their
 * code, and a provider timeout becomes a -1 failure whose message ends with the configured timeout
 * in milliseconds.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQySplash;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoader;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

import java.util.Collections;

public final class TapIQYSplashAdLoader implements AdapterSplashLoader {

    @Override
    public void load(Context context, AdapterSplashLoadRequest request, AdapterLoadCallback<AdapterSplashSession> callback) {
        if (!TapIQYManagerHolder.initSuccess.get()) {
            callback.onFailure(-1, "请初始化sdk");
            return;
        }
        QyClient qyClient = QySdk.getAdClient();
        if (qyClient == null) {
            callback.onFailure(-1, "爱奇艺创建qyClient 失败");
            return;
        }
        String placementId = request.getCommon().getPlacementId();

        // The long timeout is capped at Integer.MAX_VALUE before the int cast, so 5000 stays 5000
        // and a larger value can't wrap to a negative one; the provider pre-request option follows
        // the request's preload flag.
        QyAdSlot adSlot = QyAdSlot.newQySplashAdSlot()
                .supportPreRequest(request.isProviderPreload())
                .codeId(placementId)
                .timeout((int) Math.min(Integer.MAX_VALUE, request.getTimeoutMillis()))
                .build();

        qyClient.createAdNative(context).loadSplashAd(adSlot, new IQYNative.SplashAdListener() {
            @Override
            public void onSplashAdLoad(IQySplash ad) {
                callback.onSuccess(Collections.singletonList(new TapIQYSplashSession(ad, placementId)));
            }

            @Override
            public void onError(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onTimeout() {
                callback.onFailure(-1, "开屏请求超时：" + request.getTimeoutMillis());
            }
        });
    }
}
