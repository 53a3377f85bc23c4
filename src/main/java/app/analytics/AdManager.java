/*
 * Hands an ad's TrackerInfo back to a caller on the main thread. init must run first to create the
 * main-looper Handler; until then isInitialized is false and requestAdContent has no handler to
 * post to. isContentSupported uses AdLabels to decide which ad types qualify.
 */
package app.analytics;

import android.app.Application;
import android.os.Handler;

import com.taurusx.ads.core.api.tracker.TrackerInfo;

/**
 * Fetches the content of native ads for the call-show event. The content comes with the ad's
 * TrackerInfo and is handed back later on the main looper.
 */
public class AdManager {
    public static AdManager instance;
    public Handler handler;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public boolean isInitialized() {
        return handler != null;
    }

    public void init(Application application) {
        handler = new Handler(application.getMainLooper());
    }

    /**
     * Only native ad types carry content.
     */
    public boolean isContentSupported(TrackerInfo trackerInfo) {
        // The type id becomes a string for AdLabels. Type 3 names "native" and type 6 names
        // "feed_list", so both pass. Type 5 ("splash") does not, and neither does an unknown id,
        // which names itself.
        String type = AdLabels.adTypeName(String.valueOf(trackerInfo.getAdType()));
        return "native".equals(type) || "feed_list".equals(type);
    }

    public void requestAdContent(final AdContentCallback callback) {
        // The callback runs on a later turn of the main looper, even when this is called from the
        // main thread. It gets back the TrackerInfo it was built with.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdContent(callback.trackerInfo);
            }
        });
    }

    public abstract static class AdContentCallback {
        /**
         * Set once at construction and handed unchanged to onAdContent.
         */
        public final TrackerInfo trackerInfo;

        public AdContentCallback(TrackerInfo trackerInfo) {
            this.trackerInfo = trackerInfo;
        }

        public abstract void onAdContent(TrackerInfo trackerInfo);
    }
}
