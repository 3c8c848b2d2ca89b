// Stand-in for the iQIYI ad SDK: a splash ad.
package com.mcto.sspsdk;

import android.view.View;

import java.util.Map;

public interface IQySplash {
    void setSplashInteractionListener(IAdInteractionListener listener);

    View getSplashView();

    Map<String, String> getAdExtra();

    interface IAdInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdSkip();

        void onAdTimeOver();
    }
}
