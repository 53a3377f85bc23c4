/*
 * Holds process-wide static settings: analytics switches written elsewhere and read when events
 * are sent, plus the install time from which the short and long expiry windows are measured.
 * Timestamps are milliseconds; only the two window getters return seconds.
 */
package app.analytics;

/**
 * The switches EmbedSDK sets and AnalyticsEmbed reads, and the expiry windows of the events.
 */
public class Config {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static boolean debugMode;
    public static boolean whiteListEnabled;
    public static boolean blackListEnabled;
    /** AppsFlyer has no switch in EmbedSDK: it gets every event that passes the filters. */
    public static boolean appsFlyerEnabled = true;
    public static boolean umengEnabled;
    public static boolean facebookEnabled;
    public static boolean fireBaseEnabled;

    /** When the events expired (ms), 0 while they have not. */
    public static long eventExpiredDate;
    /** When the app was first installed (ms): both expiry windows start here. */
    public static long firstInstallTimestamp = System.currentTimeMillis();

    /**
     * The window in which every event reaches the analytics SDKs, in seconds: 31 days, so that
     * it holds day1_remain to day30_remain.
     */
    public static long getExpireSeconds() {
        // 31 × 86,400,000 / 1000 = 2,678,400 seconds. Day index 30 lasts from 30 to 31 whole days,
        // so it ends exactly at the window's edge.
        return 31 * DAY_MILLIS / 1000;
    }

    /** The window of AnalyticsEmbed.longTermEvents, in seconds. */
    public static long getLongTermExpireSeconds() {
        // 365 × 86,400 = 31,536,000 seconds.
        return 365 * DAY_MILLIS / 1000;
    }

    /** The moment the short window ends. */
    public static long getExpiredTimestamp() {
        // Turns the seconds back into ms: install time plus 2,678,400,000.
        return firstInstallTimestamp + getExpireSeconds() * 1000;
    }
}
