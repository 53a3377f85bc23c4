/*
 * Decides whether an event is dropped because the recorded expiry moment has passed.
 */
package app.analytics;

/**
 * Stops events entirely once the expiry date that EventReporter.checkEventExpired stored has
 * passed. Long-term events are never stopped here.
 */
public class EventFilter {
    public static boolean shouldFilter(String eventName) {
        // A stored date of 0 means not yet expired, so everything passes until checkEventExpired
        // records one.
        if (Config.eventExpiredDate > 0 && System.currentTimeMillis() > Config.eventExpiredDate
                && !AnalyticsEmbed.longTermEvents.contains(eventName)) {
            Logger.info("filter event [" + eventName + "]: events expired at " + Config.eventExpiredDate);
            return true;
        }
        return false;
    }
}
