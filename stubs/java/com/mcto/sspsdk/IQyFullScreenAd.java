// Stand-in for the iQIYI ad SDK: a full-screen (interstitial) ad.
package com.mcto.sspsdk;

import android.app.Activity;

import java.util.Map;

public interface IQyFullScreenAd {
    void setAdInteractionListener(AdInteractionListener listener);

    void showAd(Activity activity);

    Map<String, String> getAdExtra();

    boolean isValid();

    void destroy();

    interface AdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onError(int code, String message);

        void onAdClose();

        void onVideoComplete();
    }
}
