/*
 * A loaded banner that also gives the host the view to place in its layout.
 */
package com.tapsdk.tapad.group.adapter;

import android.view.View;

public interface AdapterBannerSession extends AdapterAdSession {
    View getView();
}
