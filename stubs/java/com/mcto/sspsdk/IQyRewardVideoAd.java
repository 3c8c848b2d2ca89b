// Stand-in for the iQIYI ad SDK: a rewarded video ad.
package com.mcto.sspsdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public interface IQyRewardVideoAd {
    void setRewardVideoAdInteractionListener(IAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    Map<String, String> getAdExtra();

    boolean isValid();

    interface IAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onRewardVerify(HashMap<String, Object> map);

        void onAdClose();

        void onVideoComplete();

        void onVideoError(int code, String message);

        void onAdNextShow();
    }
}
