/*
 * Sends one retention event per day index when an activity resumes. It counts whole days from
 * Config.firstInstallTimestamp and keeps the last index sent in Prefs, so later resumes on the
 * same day send nothing. Every other lifecycle callback is empty.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Sends the retention event dayN_remain (N whole days since the first install, 1 to 30) on the
 * first resume of each such day.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static final int MAX_REMAIN_DAY = 30;

    @Override
    public void onActivityResumed(Activity activity) {
        // Integer division rounds down: 36 hours after install gives 1, so the event is
        // day1_remain. Under 24 hours gives 0, and nothing is sent.
        long day = (System.currentTimeMillis() - Config.firstInstallTimestamp) / Config.DAY_MILLIS;
        if (day < 1 || day > MAX_REMAIN_DAY || day == (Long) Prefs.get("last_remain_day", 0L)) {
            return;
        }
        // The index is stored before sending, so a later resume in any activity that day finds it
        // and returns. A day with no resume is never sent afterwards.
        Prefs.put("last_remain_day", day);
        AnalyticsEmbed.sendEvent(activity.getApplicationContext(), "day" + day + "_remain", null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
