// Stand-in for the EventIo event collector SDK (outside code no registry serves): one collector
// per process that keeps and logs the user id and the events it is given.
package com.satori.sdk.io.event.core.openapi;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventIoHolder {
    public static final String TAG = "EventIo";

    private static EventIoHolder holder;

    private EventIoConfig config;
    private boolean fired;
    private String customerUserId;
    private final List<TrackedEvent> trackedEvents = new CopyOnWriteArrayList<>();

    public static synchronized EventIoHolder createHolder(EventIoConfig config) {
        getHolder().config = config;
        return holder;
    }

    public static synchronized EventIoHolder getHolder() {
        if (holder == null) {
            holder = new EventIoHolder();
        }
        return holder;
    }

    public void fire() {
        if (!fired) {
            fired = true;
            Log.i(TAG, "started for " + (config == null ? null : config.application.getPackageName()));
        }
    }

    public boolean isFired() {
        return fired;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
        Log.i(TAG, "customer user id " + customerUserId);
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void trackEvent(String name, Map<String, String> data) {
        trackedEvents.add(new TrackedEvent(name, new HashMap<>(data)));
        Log.i(TAG, "event " + name + " " + data);
    }

    public List<TrackedEvent> getTrackedEvents() {
        return trackedEvents;
    }

    public static class TrackedEvent {
        public final String name;
        public final Map<String, String> data;

        TrackedEvent(String name, Map<String, String> data) {
            this.name = name;
            this.data = data;
        }
    }
}
