// Stand-in for the iQIYI ad SDK: download progress of a download ad.
package com.mcto.sspsdk;

public interface IQyAppDownloadListener {
    void onIdle();

    void onDownloadActive(float percent, String pkgName);

    void onDownloadPaused(float percent, String pkgName);

    void onDownloadFailed(String pkgName);

    void onDownloadFinished(String pkgName);

    void onInstalled(String pkgName);
}
