// Stand-in for the iQIYI ad SDK: a native (self-rendered) ad.
package com.mcto.sspsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public interface IQyNativeAd {
    /** dislikeView is not used by the stand-in. */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            View dislikeView, IQyNativeAdInteractionListener listener);

    void setDownloadListener(IQyAppDownloadListener listener);

    void setAppVideoAdListener(IQyVideoAdListener listener);

    String getTitle();

    String getDspName();

    int getClickThroughType();

    QyImage getIcon();

    QyImage getCoverImage();

    IQyAppComplianceInfo getAppComplianceInfo();

    /** The video view of a video ad, else null. */
    View getAdView();

    Map<String, String> getAdExtra();

    interface IQyNativeAdInteractionListener {
        void onAdClicked(View view, IQyNativeAd ad);

        void onAdButtonClick(View view, IQyNativeAd ad);

        void onAdShow(IQyNativeAd ad);

        void onAdClose(IQyNativeAd ad);
    }

    interface IQyVideoAdListener {
        void onVideoLoad(IQyNativeAd ad);

        void onVideoError(IQyNativeAd ad, int what, int extra);

        void onVideoAdStartPlay(IQyNativeAd ad);

        void onVideoAdPaused(IQyNativeAd ad);

        void onVideoAdContinuePlay(IQyNativeAd ad);

        void onProgressUpdate(IQyNativeAd ad, long total, long current);

        void onVideoAdComplete(IQyNativeAd ad);
    }
}
