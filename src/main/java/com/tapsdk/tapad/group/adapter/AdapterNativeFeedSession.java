/*
 * A loaded native feed ad that exposes its content, such as its title, images, app size and
 * compliance details, for the host to lay out, and is then attached to a host container through
 * bind.
 */
package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;

import java.util.List;

public interface AdapterNativeFeedSession extends AdapterAdSession {
    void bind(Activity activity, AdapterNativeFeedBinding binding);

    String getIconUrl();

    List<AdapterNativeImage> getImages();

    String getTitle();

    String getDescription();

    int getImageMode();

    String getApkSize();

    long getApkSizeBytes();

    float getScore();

    int getInteractionType();

    AdapterAppComplianceInfo getComplianceInfo();

    View getMediaView();
}
