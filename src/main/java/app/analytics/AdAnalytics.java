/*
 * Turns ad impressions and clicks into analytics events through one shared instance. The persisted
 * click count must be raised with countClick before logAdClicked if the event is to include that
 * click.
 */
package app.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad impressions and clicks as analytics events. The click count is kept in Prefs and goes with
 * every click event.
 */
public class AdAnalytics {
    public static AdAnalytics instance;
    public final Context context;

    private AdAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized AdAnalytics getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the one passed in, so the shared instance
            // holds no activity.
            instance = new AdAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    private long getClickCount() {
        return (Long) Prefs.get("ad_click_count", 0L);
    }

    public void countClick() {
        Prefs.put("ad_click_count", getClickCount() + 1);
    }

    public void logAdClicked(Map<String, String> parameters) {
        // The map is copied, so the caller's map stays unchanged; parameters must not be null. A
        // caller key "click_count" is replaced: after two countClick calls the event carries "2".
        Map<String, String> data = new HashMap<>(parameters);
        data.put("click_count", String.valueOf(getClickCount()));
        AnalyticsEmbed.sendEvent(context, "ad_click", data);
    }

    public void logAdShown(Map<String, String> parameters) {
        AnalyticsEmbed.sendEvent(context, "ad_impression", new HashMap<>(parameters));
    }
}
