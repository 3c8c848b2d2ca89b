package com.tapsdk.tapad.group.adapter;

import android.app.Activity;

/**
 * A rewarded ad that the provider shows on its own fullscreen surface.
 */
public interface AdapterHostedRewardSession extends AdapterRewardSession {
    void show(Activity activity);
}
