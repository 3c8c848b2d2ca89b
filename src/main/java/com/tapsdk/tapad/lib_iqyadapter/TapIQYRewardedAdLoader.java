/*
 * Loads one reward video ad and hands it to the callback as a single-element list of sessions. The
 * request fails at once with code -1 when provider initialisation has not succeeded or no ad
 * client is available. Otherwise the slot is built from the request's placement id, orientation
 * and reward details, and provider errors are passed on with their own code and message.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyRewardVideoAd;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;

import java.util.Collections;

public final class TapIQYRewardedAdLoader implements AdapterRewardLoader {
    @Override
    public void load(Context context, AdapterRewardLoadRequest request, AdapterLoadCallback<AdapterRewardSession> callback) {
        if (!TapIQYManagerHolder.initSuccess.get()) {
            callback.onFailure(-1, "请初始化sdk");
            return;
        }
        QyClient qyClient = QySdk.getAdClient();
        if (qyClient == null) {
            callback.onFailure(-1, "爱奇艺创建qyClient 失败");
            return;
        }

        // Request orientation 1 maps to provider value 2; any other value maps to 1.
        int orientation = request.getScreenOrientation() == 1 ? 2 : 1;
        qyClient.createAdNative(context).loadRewardVideoAd(
                QyAdSlot.newQyAwardAdSlot()
                        .codeId(request.getCommon().getPlacementId())
                        .rewardVideoAdOrientation(orientation)
                        .rewardAmount(request.getRewardAmount())
                        .rewardTips(request.getRewardName())
                        .build(), new IQYNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        callback.onFailure(code, msg);
                    }

                    @Override
                    public void onRewardVideoAdLoad(IQyRewardVideoAd ad) {
                        // The session installs its interaction listener in its constructor, so
                        // events are wired before the callback receives the session.
                        callback.onSuccess(Collections.singletonList(new TapIQYRewardSession(ad, request)));
                    }
                });
    }
}
