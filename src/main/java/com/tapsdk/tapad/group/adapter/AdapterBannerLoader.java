/*
 * The contract a provider implements to load banners for a placement request and return them as
 * banner sessions.
 */
package com.tapsdk.tapad.group.adapter;

import android.content.Context;

public interface AdapterBannerLoader {
    void load(Context context, AdapterLoadRequest request,
              AdapterLoadCallback<AdapterBannerSession> callback);
}
