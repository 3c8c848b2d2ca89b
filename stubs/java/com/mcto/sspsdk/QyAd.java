// Stand-in for the iQIYI ad SDK: one loaded ad of any kind, read from an inventory entry.
package com.mcto.sspsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class QyAd implements IQyBanner, IQyFullScreenAd, IQyRewardVideoAd, IQySplash, IQyNativeAd {
    final long duration;
    final long loadMs;
    /** The rewarded slot's orientation: 2 is landscape, anything else portrait. */
    int orientation;
    private final Context context;
    private final JSONObject data;
    private final Map<String, String> extra = new HashMap<>();
    private boolean valid = true;
    private IQyBanner.IAdInteractionListener bannerListener;
    private AdInteractionListener fullScreenListener;
    private IQyRewardVideoAd.IAdInteractionListener rewardListener;
    private IQySplash.IAdInteractionListener splashListener;
    /** Made on the first call; released (null) once the splash has been skipped or timed over. */
    private FrameLayout splashView;
    private boolean splashEnded;
    private IQyAppDownloadListener downloadListener;
    private IQyVideoAdListener videoListener;
    /** What QyAdActivity reports to; a rewarded show wraps the reward listener. */
    AdInteractionListener showing;

    QyAd(Context context, JSONObject data) {
        this.context = context;
        this.data = data;
        duration = data.optLong("duration_ms");
        loadMs = data.optLong("load_ms");
        if (data.has("price")) {
            extra.put("price", data.optString("price"));
        }
        extra.put("impressionId", UUID.randomUUID().toString());
    }

    @Override
    public Map<String, String> getAdExtra() {
        return extra;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void destroy() {
        valid = false;
    }

    TextView titleView(Context context, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(getTitle());
        view.setOnClickListener(onClick);
        return view;
    }

    /** Runs action the first time view is attached to a window. */
    private static void onAttach(View view, Runnable action) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                action.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    public void setBannerInteractionListener(IQyBanner.IAdInteractionListener listener) {
        bannerListener = listener;
    }

    @Override
    public View getBannerView() {
        View view = titleView(context, v -> bannerListener.onAdClick());
        onAttach(view, () -> {
            bannerListener.onAdShow();
            bannerListener.onRenderSuccess();
        });
        return view;
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void showAd(Activity activity) {
        show(activity, fullScreenListener);
    }

    @Override
    public void setRewardVideoAdInteractionListener(IQyRewardVideoAd.IAdInteractionListener listener) {
        rewardListener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        IQyRewardVideoAd.IAdInteractionListener reward = rewardListener;
        show(activity, new AdInteractionListener() {
            @Override
            public void onAdShow() {
                reward.onAdShow();
            }

            @Override
            public void onAdClick() {
                reward.onAdClick();
            }

            @Override
            public void onError(int code, String message) {
                reward.onVideoError(code, message);
            }

            @Override
            public void onAdClose() {
                reward.onAdClose();
            }

            @Override
            public void onVideoComplete() {
                reward.onVideoComplete();
                reward.onRewardVerify(new HashMap<String, Object>());
            }
        });
    }

    private void show(Activity activity, AdInteractionListener listener) {
        showing = listener;
        String id = extra.get("impressionId");
        QyAdActivity.ADS.put(id, this);
        activity.startActivity(new Intent(activity, QyAdActivity.class).putExtra(QyAdActivity.KEY, id));
    }

    @Override
    public void setSplashInteractionListener(IQySplash.IAdInteractionListener listener) {
        splashListener = listener;
    }

    @Override
    public View getSplashView() {
        if (splashView != null || splashEnded) {
            return splashView;
        }
        FrameLayout view = new FrameLayout(context);
        splashView = view;
        view.addView(titleView(context, v -> splashListener.onAdClick()));
        Runnable timeOver = () -> {
            endSplash();
            splashListener.onAdTimeOver();
        };
        Button skip = new Button(context);
        skip.setText("Skip");
        skip.setOnClickListener(v -> {
            view.removeCallbacks(timeOver);
            endSplash();
            splashListener.onAdSkip();
        });
        view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        onAttach(view, () -> {
            splashListener.onAdShow();
            view.postDelayed(timeOver, duration);
        });
        return view;
    }

    private void endSplash() {
        splashEnded = true;
        splashView = null;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            View dislikeView, IQyNativeAdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClicked(v, this));
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> {
                    listener.onAdButtonClick(v, this);
                    if (getClickThroughType() == 11) {
                        String pkg = data.optString("package");
                        downloadListener.onDownloadActive(0.5f, pkg);
                        downloadListener.onDownloadActive(1f, pkg);
                        downloadListener.onDownloadFinished(pkg);
                        downloadListener.onInstalled(pkg);
                    }
                });
            }
        }
        if (container.isAttachedToWindow()) {
            listener.onAdShow(this);
        } else {
            onAttach(container, () -> listener.onAdShow(this));
        }
    }

    @Override
    public void setDownloadListener(IQyAppDownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public void setAppVideoAdListener(IQyVideoAdListener listener) {
        videoListener = listener;
    }

    @Override
    public String getTitle() {
        return data.optString("title");
    }

    @Override
    public String getDspName() {
        return data.optString("dsp");
    }

    @Override
    public int getClickThroughType() {
        return data.optInt("click_type");
    }

    @Override
    public QyImage getIcon() {
        return image("icon");
    }

    @Override
    public QyImage getCoverImage() {
        return image("cover");
    }

    private QyImage image(String key) {
        String url = data.optString(key);
        return url.isEmpty() ? null : new QyImage(url);
    }

    @Override
    public IQyAppComplianceInfo getAppComplianceInfo() {
        JSONObject compliance = data.optJSONObject("compliance");
        if (compliance == null) {
            return null;
        }
        Map<String, String> info = new HashMap<>();
        JSONObject kv = compliance.optJSONObject("info");
        for (Iterator<String> keys = kv.keys(); keys.hasNext(); ) {
            String key = keys.next();
            info.put(key, kv.optString(key));
        }
        return new IQyAppComplianceInfo() {
            @Override
            public String getAppName() {
                return compliance.optString("app_name");
            }

            @Override
            public Map<String, String> getAllInfoKV() {
                return info;
            }
        };
    }

    /** For a video ad, plays it: load, start and progress now, progress and complete after duration_ms. */
    @Override
    public View getAdView() {
        if (!data.optBoolean("video")) {
            return null;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> video(false));
        handler.postDelayed(() -> video(true), duration);
        return titleView(context, null);
    }

    private void video(boolean end) {
        IQyVideoAdListener listener = videoListener;
        if (listener == null) {
            return;
        }
        if (!end) {
            listener.onVideoLoad(this);
            listener.onVideoAdStartPlay(this);
        }
        listener.onProgressUpdate(this, duration, end ? duration : 0);
        if (end) {
            listener.onVideoAdComplete(this);
        }
    }
}
