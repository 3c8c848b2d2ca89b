package com.tapsdk.tapad.internal.selfrender;

import android.view.View;

/**
 * The provider events a presented reward ad reports to its host.
 */
public interface ProviderEventSink {
    void onShow(View view);

    void onClick(View view);

    void onCreativeClick(View view);

    void onClose();

    void onRewardVerify(boolean success, int amount, String name, int code, String message);
}
