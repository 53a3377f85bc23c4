// Stand-in for the TaurusX ad SDK's splash ad (ad service, not rebuilt). Without an ad unit id it
// fails to load. With one it shows a plain placeholder ad in the container, closes it after a few
// seconds (or at once when its skip control is tapped) and tells the registered tracker listeners
// the same events.
package com.taurusx.ads.core.api.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taurusx.ads.core.api.listener.AdError;
import com.taurusx.ads.core.api.listener.newapi.SplashAdListener;
import com.taurusx.ads.core.api.model.ILineItem;
import com.taurusx.ads.core.api.tracker.SimpleTrackerListener;
import com.taurusx.ads.core.api.tracker.TaurusXAdsTracker;
import com.taurusx.ads.core.api.tracker.TrackerInfo;

import java.util.function.Consumer;

public class SplashAd {
    public static final long SHOW_MILLIS = 3000;
    /** The splash type in the tracker's ad type ids. */
    public static final int AD_TYPE_SPLASH = 5;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ILineItem lineItem = () -> "placeholder";
    private String adUnitId;
    private ViewGroup container;
    private String title = "";
    private String description = "";
    private SplashAdListener listener;
    private boolean closed;

    public SplashAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setBottomText(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public void setADListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final TrackerInfo info = new TrackerInfo(0f, 0, adUnitId, AD_TYPE_SPLASH, adUnitId, "splash", null);
        handler.post(() -> {
            track(l -> l.onAdRequest(info));
            if (TextUtils.isEmpty(adUnitId) || container == null) {
                track(l -> l.onAdFailedToLoad(info));
                listener.onAdFailedToLoad(new AdError(1, "no ad unit id or container"));
                return;
            }
            track(l -> l.onAdLoaded(info));
            listener.onAdLoaded(lineItem);
            container.addView(placeholder(info));
            track(l -> l.onAdShown(info));
            listener.onAdShown(lineItem);
            handler.postDelayed(() -> close(info, false), SHOW_MILLIS);
        });
    }

    private View placeholder(final TrackerInfo info) {
        FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(0xFFFFB300);
        ad.setOnClickListener(v -> {
            track(l -> l.onAdClicked(info));
            listener.onAdClicked(lineItem);
        });
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0xFF37474F);
        skip.setPadding(24, 12, 24, 12);
        skip.setOnClickListener(v -> close(info, true));
        ad.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        TextView bottom = new TextView(context);
        bottom.setText(title + "\n" + description);
        bottom.setTextColor(Color.BLACK);
        bottom.setBackgroundColor(Color.WHITE);
        ad.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return ad;
    }

    private static void track(Consumer<SimpleTrackerListener> event) {
        for (SimpleTrackerListener l : TaurusXAdsTracker.getInstance().getListeners()) {
            event.accept(l);
        }
    }

    private void close(TrackerInfo info, boolean skipped) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacksAndMessages(null);
        track(l -> l.onAdClosed(info));
        if (skipped) {
            listener.onAdSkipped(lineItem);
        } else {
            listener.onAdClosed(lineItem);
        }
    }
}
