package com.tapsdk.tapad.group.ads;

/**
 * A rewarded video ad as the app sees it.
 */
public interface DirichletRewardVideoAd {

    /**
     * The app's listener for what happens while the ad is on screen.
     */
    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onRewardVerify(boolean success, int amount, String name, int code, String message);
    }
}
