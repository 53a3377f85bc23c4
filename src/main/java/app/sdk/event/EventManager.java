/*
 * Owns the process-wide event reporter and, through init, gives it the event url saved with the
 * last remote config.
 */
package app.sdk.event;

import android.content.Context;

import app.sdk.util.LocalCache;

public class EventManager {
    public static EventManager instance;
    public final EventReporter eventReporter = new EventReporter();

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Starts the reporter with the event url of the last remote config, when one is cached.
     */
    public void init(Context context) {
        // When nothing is cached, setEventUrl ignores the empty value and events keep waiting in
        // the reporter's queue.
        eventReporter.setEventUrl(LocalCache.getInstance()
                .getString(context, "rich_ox_config_path", "rich_ox_config_event_url"));
    }
}
