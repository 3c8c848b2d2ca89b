// Stand-in for the iQIYI ad SDK: banner styles.
package com.mcto.sspsdk;

public enum QyBannerStyle {
    QYBANNER_STRIP
}
