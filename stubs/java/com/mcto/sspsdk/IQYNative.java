// Stand-in for the iQIYI ad SDK: loads ads from the qy-inventory.json resource, answering at once.
package com.mcto.sspsdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class IQYNative {
    static final int NO_FILL = 1001;
    static final int TIMEOUT = 1002;
    private final Context context;

    IQYNative(Context context) {
        this.context = context;
    }

    public void loadBannerAd(QyAdSlot slot, BannerAdListener listener) {
        List<QyAd> ads = find(slot, 1);
        if (ads.isEmpty()) {
            listener.onError(NO_FILL, "no fill: " + slot.codeId);
        } else {
            listener.onBannerAdLoad(ads.get(0));
        }
    }

    public void loadFullScreenAd(QyAdSlot slot, FullScreenAdListener listener) {
        List<QyAd> ads = find(slot, 1);
        if (ads.isEmpty()) {
            listener.onError(NO_FILL, "no fill: " + slot.codeId);
        } else if (timedOut(slot, ads.get(0))) {
            listener.onError(TIMEOUT, "timeout: " + slot.timeout);
        } else {
            listener.onFullScreenAdLoad(ads.get(0));
        }
    }

    public void loadRewardVideoAd(QyAdSlot slot, RewardVideoAdListener listener) {
        List<QyAd> ads = find(slot, 1);
        if (ads.isEmpty()) {
            listener.onError(NO_FILL, "no fill: " + slot.codeId);
        } else {
            ads.get(0).orientation = slot.orientation;
            listener.onRewardVideoAdLoad(ads.get(0));
        }
    }

    public void loadSplashAd(QyAdSlot slot, SplashAdListener listener) {
        List<QyAd> ads = find(slot, 1);
        if (ads.isEmpty()) {
            listener.onError(NO_FILL, "no fill: " + slot.codeId);
        } else if (timedOut(slot, ads.get(0))) {
            listener.onTimeout();
        } else {
            listener.onSplashAdLoad(ads.get(0));
        }
    }

    public void loadNativeAd(QyAdSlot slot, QYNativeAdListener listener) {
        List<QyAd> ads = find(slot, slot.adCount);
        if (ads.isEmpty()) {
            listener.onError(NO_FILL, "no fill: " + slot.codeId);
        } else {
            listener.onNativeAdLoad(new ArrayList<IQyNativeAd>(ads));
        }
    }

    /** A slot timeout shorter than the ad's load time (load_ms) times the load out. */
    private static boolean timedOut(QyAdSlot slot, QyAd ad) {
        return slot.timeout != 0 && slot.timeout < ad.loadMs;
    }

    /** Up to count fresh ads of the slot's code id, in inventory order. */
    private List<QyAd> find(QyAdSlot slot, int count) {
        List<QyAd> ads = new ArrayList<>();
        try (InputStream in = IQYNative.class.getClassLoader().getResourceAsStream("qy-inventory.json")) {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JSONArray list = new JSONObject(json).optJSONArray(slot.codeId);
            for (int i = 0; list != null && i < list.length() && i < count; i++) {
                ads.add(new QyAd(context, list.getJSONObject(i)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad qy-inventory.json", e);
        }
        return ads;
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(IQyBanner ad);
    }

    public interface FullScreenAdListener {
        void onError(int code, String message);

        void onFullScreenAdLoad(IQyFullScreenAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(IQyRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(IQySplash ad);

        void onTimeout();
    }

    public interface QYNativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<IQyNativeAd> ads);
    }
}
