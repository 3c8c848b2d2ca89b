// Stand-in for the iQIYI ad SDK: a banner ad.
package com.mcto.sspsdk;

import android.view.View;

import java.util.Map;

public interface IQyBanner {
    void setBannerInteractionListener(IAdInteractionListener listener);

    View getBannerView();

    Map<String, String> getAdExtra();

    void destroy();

    interface IAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onRenderSuccess();

        void onAdStart();

        void onAdStop();

        void onAdComplete();

        void onAdPlayError();
    }
}
