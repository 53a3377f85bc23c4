/*
 * Queues events until an event url is known, then posts each one as a request body through
 * NetUtils. Both entry points are synchronized, so no event can slip in between the url check and
 * the flush.
 */
package app.sdk.event;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.sdk.core.NetUtils;
import app.sdk.internal.impl.net.ResponseCallback;
import app.sdk.util.Logger;

/**
 * Posts events to the event url of the remote config. Events reported before that url is known
 * wait and are sent once it is set.
 */
public class EventReporter {
    public static final String TAG = "RichOXEvent";

    private String eventUrl;
    private final List<String> pending = new ArrayList<>();

    public synchronized void setEventUrl(String url) {
        // An empty url is ignored, so the url can be replaced but never cleared.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        eventUrl = url;
        // Queued events are posted in the order they were reported, though the posts then run in
        // parallel.
        for (String event : pending) {
            send(event);
        }
        pending.clear();
    }

    public synchronized void report(String event) {
        if (TextUtils.isEmpty(eventUrl)) {
            pending.add(event);
        } else {
            send(event);
        }
    }

    private void send(final String event) {
        NetUtils.post(eventUrl, event, null, new ResponseCallback() {
            @Override
            public void onFail(int code) {
                // A failed event is only logged, never queued again.
                Logger.debug(TAG, "event not sent (" + code + "): " + event);
            }

            @Override
            public void onSuccess(String result) {
                Logger.debug(TAG, "event sent: " + event);
            }
        });
    }
}
