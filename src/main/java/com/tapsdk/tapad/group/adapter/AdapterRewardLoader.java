/*
 * The contract a provider implements to load rewarded ads for a reward request and return them as
 * reward sessions.
 */
package com.tapsdk.tapad.group.adapter;

import android.content.Context;

public interface AdapterRewardLoader {
    void load(Context context, AdapterRewardLoadRequest request,
              AdapterLoadCallback<AdapterRewardSession> callback);
}
