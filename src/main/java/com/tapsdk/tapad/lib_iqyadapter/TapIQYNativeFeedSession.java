/*
 * Wraps one loaded provider native feed ad (IQyNativeAd) as an AdapterNativeFeedSession. The
 * constructor copies app compliance details and the package size out of the ad's key-value info,
 * and the getters expose creative data and bidding values. bind() attaches the ad to the host
 * views and forwards click, show, close, download and video callbacks to the event sink. The
 * listeners read the eventSink field when each event fires, so setEventSink works before or after
 * bind. destroy() only drops the ad reference; after that, getMediaView, isValid, getPrice,
 * getMetadata and the bid reports fall back to null, false, zero or empty data.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.mcto.sspsdk.IQyAppComplianceInfo;
import com.mcto.sspsdk.IQyAppDownloadListener;
import com.mcto.sspsdk.IQyNativeAd;
import com.mcto.sspsdk.QyImage;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TapIQYNativeFeedSession implements AdapterNativeFeedSession {
    /**
     * Placement id passed to the win and loss reports; kept apart from the ad because destroy()
     * clears only the ad.
     */
    private final String placementId;
    /**
     * Set to null by destroy(). getMediaView, isValid, getMetadata, sendWin and sendLoss check for
     * null, but bind and the other getters use it directly, so call those only before destroy().
     */
    private IQyNativeAd ad;
    /**
     * Package size worked out once in the constructor and used as the total in every download
     * event; it stays 0 when the size entry is missing or can't be parsed.
     */
    private long apkSize;
    private String appName;
    private String appVersion;
    private String developer;
    private String privacyUrl;
    private String permissionUrl;
    private String functionDescUrl;
    /**
     * Starts as the NONE sink so callbacks that arrive before setEventSink still have a target.
     */
    private AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapIQYNativeFeedSession(IQyNativeAd ad, String placementId) {
        // Every compliance string defaults to empty so getComplianceInfo has values even when the
        // ad carries no compliance info.
        appName = "";
        appVersion = "";
        developer = "";
        privacyUrl = "";
        permissionUrl = "";
        functionDescUrl = "";

        this.ad = ad;
        this.placementId = placementId;
        IQyAppComplianceInfo complianceInfo = ad.getAppComplianceInfo();
        if (complianceInfo != null) {
            this.appName = complianceInfo.getAppName();
            Map<String, String> infoKV = complianceInfo.getAllInfoKV();
            // Map中获取属性, 部分属性获取可能会出错, 因此逐个捕获异常
            try {
                // Drops the last character of the text and multiplies the number by 1024, e.g.
                // "2048" plus one trailing character gives 2048 * 1024 = 2097152. A missing entry
                // throws NullPointerException and a non-numeric one NumberFormatException; both
                // are swallowed, so apkSize stays 0.
                String apkSizeText = infoKV.get("包体大小");
                this.apkSize = Long.parseLong(apkSizeText.substring(0, apkSizeText.length() - 1)) * 1024;
            } catch (Exception ignored) {
            }
            try {
                this.appVersion = infoKV.get("版本");
            } catch (Exception ignored) {
            }
            try {
                this.developer = infoKV.get("开发者");
            } catch (Exception ignored) {
            }
            try {
                this.privacyUrl = infoKV.get("隐私条款");
            } catch (Exception ignored) {
            }
            try {
                this.permissionUrl = infoKV.get("权限列表");
            } catch (Exception ignored) {
            }
            try {
                this.functionDescUrl = infoKV.get("应用功能");
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        // A null argument is replaced by NONE so no listener has to null-check the sink.
        this.eventSink = eventSink != null ? eventSink : AdapterAdEventSink.NONE;
    }

    @Override
    public synchronized void bind(Activity activity, AdapterNativeFeedBinding binding) {
        final FrameLayout adContainer = binding.getContainer();
        List<View> clickViewList = binding.getClickViews();
        List<View> creativeViewList = binding.getCreativeViews();

        // Each bind creates a fresh provider container for the binding to install, then adds the
        // logo layout as an overlay on top of the host views.
        FrameLayout providerContainer = new FrameLayout(activity);
        binding.installProviderContainer(providerContainer);

        View logoView = activity.getLayoutInflater()
                .inflate(R.layout.dirichlet_iqy_logo_container, null);
        binding.addOverlay(logoView);

        // Registers the host container and the click and creative view lists with the ad. A plain
        // click maps to onClick and a button click to onCreativeClick, and the show is reported
        // against adContainer rather than a clicked view.
        ad.registerViewForInteraction(
                adContainer,
                clickViewList,
                creativeViewList,
                null,
                new IQyNativeAd.IQyNativeAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, IQyNativeAd ad) {
                        eventSink.onClick(view);
                    }

                    @Override
                    public void onAdButtonClick(View view, IQyNativeAd ad) {
                        eventSink.onCreativeClick(view);
                    }

                    @Override
                    public void onAdShow(IQyNativeAd ad) {
                        eventSink.onShow(adContainer);
                    }

                    @Override
                    public void onAdClose(IQyNativeAd ad) {
                        eventSink.onClose();
                    }
                }
        );

        ad.setDownloadListener(new IQyAppDownloadListener() {
            // These flags belong to this listener instance, so each bind() starts with fresh ones;
            // the finished and installed flags let onDownloadComplete and onInstalled fire at most
            // once per listener.
            final AtomicBoolean isDownloading = new AtomicBoolean(false);
            final AtomicBoolean hasFinished = new AtomicBoolean(false);
            final AtomicBoolean hasInstalled = new AtomicBoolean(false);
            // Last computed progress in bytes, reused in the failure event because
            // onDownloadFailed receives no progress value.
            long curBytes = 0;

            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(float percent, String pkgName) {
                // A start is reported only on the first active callback, or the first one after a
                // pause or failure, since those two reset isDownloading; progress is reported on
                // every call.
                if (isDownloading.compareAndSet(false, true)) {
                    eventSink.onDownloadStart(apkSize, pkgName, "");
                }
                // Bytes are apkSize multiplied by the reported percent value, truncated to a long;
                // if apkSize is 0, every progress event reports 0 bytes.
                curBytes = (long) (apkSize * percent);
                eventSink.onDownloadProgress(apkSize, apkSize, curBytes, pkgName, "");
            }

            @Override
            public void onDownloadPaused(float percent, String pkgName) {
                isDownloading.set(false);
                long pausedBytes = (long) (apkSize * percent);
                eventSink.onDownloadPause(apkSize, apkSize, pausedBytes, pkgName, "");
            }

            @Override
            public void onDownloadFailed(String pkgName) {
                isDownloading.set(false);
                // Passes -1 and an empty string as the failure code and reason, since the provider
                // callback supplies neither.
                eventSink.onDownloadFailure(apkSize, apkSize, curBytes, pkgName, "", -1, "");
            }

            @Override
            public void onDownloadFinished(String pkgName) {
                if (hasFinished.compareAndSet(false, true)) {
                    eventSink.onDownloadComplete(apkSize, apkSize, pkgName, "");
                }
            }

            @Override
            public void onInstalled(String pkgName) {
                if (hasInstalled.compareAndSet(false, true)) {
                    eventSink.onInstalled(apkSize, pkgName, "");
                }
            }
        });

        ad.setAppVideoAdListener(new IQyNativeAd.IQyVideoAdListener() {
            // Total from the latest progress update; onVideoAdComplete reports 0 if completion
            // comes before any progress callback.
            long duration;

            @Override
            public void onVideoLoad(IQyNativeAd ad) {
                eventSink.onVideoPrepared();
            }

            @Override
            public void onVideoError(IQyNativeAd ad, int what, int extra) {
                eventSink.onVideoFailure(what, String.valueOf(extra));
            }

            @Override
            public void onVideoAdStartPlay(IQyNativeAd ad) {
                eventSink.onVideoStart();
            }

            @Override
            public void onVideoAdPaused(IQyNativeAd ad) {
                eventSink.onVideoPause();
            }

            @Override
            public void onVideoAdContinuePlay(IQyNativeAd ad) {
            }

            @Override
            public void onProgressUpdate(IQyNativeAd ad, long total, long current) {
                duration = total;
            }

            @Override
            public void onVideoAdComplete(IQyNativeAd ad) {
                eventSink.onVideoComplete(duration);
            }
        });
    }

    @Override
    public String getIconUrl() {
        QyImage icon = ad.getIcon();
        if (icon == null) {
            return "";
        }
        return icon.getHttpUrl();
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        List<AdapterNativeImage> list = new ArrayList<>();
        QyImage coverImage = ad.getCoverImage();
        if (coverImage != null) {
            // Only the cover image is exposed, with 0 for both dimensions, so the list holds zero
            // or one entry.
            list.add(new AdapterNativeImage(coverImage.getHttpUrl(), 0, 0));
        }
        return list;
    }

    @Override
    public String getTitle() {
        return ad.getTitle();
    }

    @Override
    public String getDescription() {
        return ad.getDspName();
    }

    @Override
    public int getImageMode() {
        return 0;
    }

    @Override
    public String getApkSize() {
        // Returned as a plain decimal byte count such as "2097152", not a formatted size.
        return String.valueOf(apkSize);
    }

    @Override
    public long getApkSizeBytes() {
        return apkSize;
    }

    @Override
    public float getScore() {
        return 0;
    }

    @Override
    public int getInteractionType() {
        // Maps the provider's click-through type to the adapter's interaction type: 0 becomes 3,
        // 11 becomes 1, 14 becomes 2, and any other value becomes 0.
        switch (ad.getClickThroughType()) {
            case 0:
                return 3;
            case 11:
                return 1;
            case 14:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        // Argument order matters here: the function description URL comes before the permission
        // URL, and the last field is always empty.
        return new AdapterAppComplianceInfo(
                appName,
                appVersion,
                developer,
                privacyUrl,
                functionDescUrl,
                permissionUrl,
                ""
        );
    }

    @Override
    public View getMediaView() {
        // Reads the field once into a local so the null check and the call use the same reference
        // even if destroy() runs in between.
        IQyNativeAd ad = this.ad;
        return ad == null ? null : ad.getAdView();
    }

    @Override
    public boolean isValid() {
        return ad != null;
    }

    @Override
    public long getPrice() {
        try {
            Map<String, String> extras = ad.getAdExtra();
            if (extras.containsKey("price")) {
                // An absent or non-numeric price, or a destroyed ad, yields 0.
                return Long.parseLong(extras.get("price"));
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    @Override
    public Map<String, Object> getMetadata() {
        IQyNativeAd ad = this.ad;
        Map<String, String> extras = ad != null ? ad.getAdExtra() : Collections.emptyMap();
        Map<String, Object> source = new HashMap<>();
        // Only the impression id, renamed to request_id, and the price are copied; a missing key
        // is left out rather than stored as null.
        if (extras.containsKey("impressionId")) {
            source.put("request_id", extras.get("impressionId"));
        }
        if (extras.containsKey("price")) {
            source.put("price", extras.get("price"));
        }
        return AdapterAdMetadata.fromProvider(source);
    }

    @Override
    public void sendWin(long winPrice, long winSecondPrice, String winnerAdnName) {
        IQyNativeAd ad = this.ad;
        Map<String, String> extras = ad != null ? ad.getAdExtra() : Collections.emptyMap();
        // impressionId is null when the ad was destroyed or has no such extra, and it is passed to
        // the reporter as it is.
        IQYBidInfoReporter.reportWin(extras.get("impressionId"), placementId, 5564, winPrice, winnerAdnName);
    }

    @Override
    public void sendLoss(long winPrice, String winnerAdnName, String winnerAdnId) {
        IQyNativeAd ad = this.ad;
        Map<String, String> extras = ad != null ? ad.getAdExtra() : Collections.emptyMap();
        // Unlike the win report, this passes the winner id, not its name, plus a fixed 1 as the
        // last argument.
        IQYBidInfoReporter.reportLoss(extras.get("impressionId"), placementId, 5564, winPrice, winnerAdnId, 1);
    }

    @Override
    public void destroy() {
        // Only clears the reference; the listeners set in bind() are not unregistered from the
        // provider ad.
        ad = null;
    }
}
