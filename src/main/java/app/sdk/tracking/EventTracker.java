/*
 * Builds one event as JSON and hands its text to the event reporter of EventManager. The event
 * carries the app id from SessionManager, the user and device ids from SdkCore, and a millisecond
 * timestamp taken at call time.
 */
package app.sdk.tracking;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.sdk.core.SdkCore;
import app.sdk.event.EventManager;
import app.sdk.session.SessionManager;

public class EventTracker {
    /**
     * Reports one event, with the app, user and device it comes from, to the event url.
     */
    public static void track(int eventId, String name, String value, Map<String, String> extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_id", eventId);
            event.put("event_name", name);
            event.put("value", value);
            event.put("app_id", SessionManager.getInstance().getAppId());
            event.put("user_id", SdkCore.getInstance().getFissionUid());
            event.put("device_id", SdkCore.getInstance().getDeviceId());
            event.put("ts", System.currentTimeMillis());
            if (extra != null) {
                // Extra values go in as one nested object, not as top-level keys.
                event.put("extra", new JSONObject(extra));
            }
        } catch (JSONException e) {
            // A failed put is only printed, and the fields put before it are still reported.
            e.printStackTrace();
        }
        EventManager.getInstance().eventReporter.report(event.toString());
    }
}
