// Stand-in for the TaurusX ad SDK (ad service, not rebuilt): keeps the registered tracker
// listeners, which the ads of this SDK tell their events to.
package com.taurusx.ads.core.api.tracker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaurusXAdsTracker {
    private static final TaurusXAdsTracker INSTANCE = new TaurusXAdsTracker();

    private final List<SimpleTrackerListener> listeners = new CopyOnWriteArrayList<>();

    public static TaurusXAdsTracker getInstance() {
        return INSTANCE;
    }

    public void registerListener(SimpleTrackerListener listener) {
        listeners.add(listener);
    }

    public List<SimpleTrackerListener> getListeners() {
        return listeners;
    }
}
