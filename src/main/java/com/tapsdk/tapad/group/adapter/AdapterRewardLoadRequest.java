/*
 * Adds a reward amount, a reward name and a screen orientation to the common placement request for
 * rewarded loads.
 */
package com.tapsdk.tapad.group.adapter;

public final class AdapterRewardLoadRequest {
    private final AdapterLoadRequest common;
    /**
     * The amount and name are passed on as given; nothing checks that the amount is positive or
     * that the name is non-null.
     */
    private final int rewardAmount;
    private final String rewardName;
    /**
     * Kept as a raw int and not checked against any orientation constants here.
     */
    private final int screenOrientation;

    public AdapterRewardLoadRequest(AdapterLoadRequest common, int rewardAmount, String rewardName,
                                    int screenOrientation) {
        this.common = common;
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
        this.screenOrientation = screenOrientation;
    }

    public AdapterLoadRequest getCommon() {
        return common;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }
}
