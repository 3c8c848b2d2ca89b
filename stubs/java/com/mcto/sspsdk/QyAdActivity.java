// Stand-in for the iQIYI ad SDK: the activity that shows a full-screen or rewarded ad.
package com.mcto.sspsdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class QyAdActivity extends Activity {
    static final String KEY = "qy_ad_id";
    /** Ads being shown, by impression id; an ad leaves when its activity is destroyed. */
    static final Map<String, QyAd> ADS = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QyAd ad = ADS.get(getIntent().getStringExtra(KEY));
        setRequestedOrientation(ad.orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        IQyFullScreenAd.AdInteractionListener listener = ad.showing;
        listener.onAdShow();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(ad.titleView(this, v -> listener.onAdClick()));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> {
            finish();
            listener.onAdClose();
        });
        root.addView(close);
        setContentView(root);
        handler.postDelayed(listener::onVideoComplete, ad.duration);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        ADS.remove(getIntent().getStringExtra(KEY));
        super.onDestroy();
    }
}
