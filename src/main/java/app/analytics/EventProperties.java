/*
 * Keeps one process-wide map of properties shared by all events. It is synchronized because
 * writers and readers may be on different threads.
 */
package app.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Common properties that AnalyticsEmbed.sendEvent adds to every event.
 */
public class EventProperties {
    private static final Map<String, Object> properties = Collections.synchronizedMap(new HashMap<>());

    public static void set(String key, Object value) {
        properties.put(key, value);
    }

    public static void remove(String key) {
        properties.remove(key);
    }

    /**
     * A copy, so the caller may iterate while others set properties.
     */
    public static Map<String, Object> getProperties() {
        // Copying iterates the map, and a synchronized map guards only single calls, so the lock
        // is held for the whole copy.
        synchronized (properties) {
            return new HashMap<>(properties);
        }
    }
}
