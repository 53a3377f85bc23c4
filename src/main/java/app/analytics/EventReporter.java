/*
 * Builds the SDK's named events. Each public method fixes an event name and pairs its arguments
 * with fixed keys, and report turns those pairs into a map for AnalyticsEmbed.sendEvent. A few
 * methods store values in Prefs or set common properties in EventProperties instead.
 * checkEventExpired records the expiry date that EventFilter reads. The instance holds no state;
 * the helpers are static.
 */
package app.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the embed SDK's events through AnalyticsEmbed.sendEvent, each under its own name with its
 * arguments as named keys.
 */
public class EventReporter {
    public static EventReporter instance;

    public static synchronized EventReporter getInstance() {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    /**
     * Alternating keys and values.
     */
    private static void report(Context context, String eventName, String... keysAndValues) {
        // A fresh map per event, so one event's data is never shared with another.
        Map<String, String> data = new HashMap<>();
        // Takes pairs only while a value follows its key. ("a","1","b") gives {a=1} and drops the
        // lone "b"; no arguments give an empty map. A repeated key keeps its last value, and null
        // values stay null.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        AnalyticsEmbed.sendEvent(context, eventName, data);
    }

    private static void reportAd(Context context, String eventName, String ecpm, String networkId,
                                 String networkAdUnitId, String adType, String adUnitId, String adUnitName) {
        // The six ad fields always go under the same keys. Ids are sent as given, not turned into
        // names through AdLabels.
        report(context, eventName, "ecpm", ecpm, "network_id", networkId, "network_ad_unit_id", networkAdUnitId,
                "ad_type", adType, "ad_unit_id", adUnitId, "ad_unit_name", adUnitName);
    }

    /**
     * Once the expiry moment has passed, stores it (in Prefs and Config) the first time only.
     */
    public static void checkEventExpired(Context context, long expiredTimestamp) {
        // The zero check makes this a one-time step: once a date is set, later calls change
        // nothing, even with another timestamp. The stored value is the expiry moment itself, not
        // the moment it was noticed. With Config.getExpiredTimestamp, an install at T stores T +
        // 2,678,400,000 ms.
        if (Config.eventExpiredDate == 0 && System.currentTimeMillis() > expiredTimestamp) {
            // Setting Config first lets EventFilter drop events at once in this process; the Prefs
            // copy is written right after.
            Config.eventExpiredDate = expiredTimestamp;
            Prefs.put("event_expired_date", expiredTimestamp);
            Logger.info("events expired at " + expiredTimestamp);
        }
    }

    public void reportFirstInstall(Context context) {
        // The flag and the install time are written to Prefs before the event is built. The
        // timestamp goes out as a decimal string.
        Prefs.put("first_install", true);
        Prefs.put("first_install_timestamp", Config.firstInstallTimestamp);
        report(context, "first_install", "first_install_timestamp", String.valueOf(Config.firstInstallTimestamp));
    }

    public void setUserProperty(Context context, String key, String value) {
        // Stored under "user_property_" plus the key; Prefs.put turns a null value into the string
        // "null". The event carries the caller's key itself: key "level" with value "3" gives
        // {level=3}.
        Prefs.put("user_property_" + key, value);
        report(context, "set_user_property", key, value);
    }

    public void setUserAppId(Context context, String appId) {
        // Only sends an event. applyUserId and syncUserId are separate calls, and none of the
        // three calls another.
        report(context, "set_user_app_id", "app_id", appId);
    }

    /**
     * Every later event carries the id.
     */
    public void applyUserId(String appId) {
        // Replaces any earlier id under the same key; nothing here removes it.
        EventProperties.set("user_app_id", appId);
    }

    /**
     * The stored copy follows the id.
     */
    public void syncUserId(String appId) {
        // Persisted under the same key name as the common property but independently of it, so
        // each must be set on its own.
        Prefs.put("user_app_id", appId);
    }

    public void reportSignUpSuccess(Context context, String appId) {
        report(context, "sign_up_success", "app_id", appId);
    }

    public void reportSignUpFailed(Context context, String appId, String failReason) {
        report(context, "sign_up_failed", "app_id", appId, "fail_reason", failReason);
    }

    public void reportLogInSuccess(Context context, String appId) {
        report(context, "log_in_success", "app_id", appId);
    }

    public void reportLogInFailed(Context context, String appId, String failReason) {
        report(context, "log_in_failed", "app_id", appId, "fail_reason", failReason);
    }

    public void reportLogOutSuccess(Context context) {
        // With no pairs, the event goes out with an empty map, not null.
        report(context, "log_out_success");
    }

    public void reportLogOutFailed(Context context, String failReason) {
        report(context, "log_out_failed", "fail_reason", failReason);
    }

    public void reportCustomEvent(Context context, String eventName, Map<String, String> properties) {
        // The caller's map is passed as it is, without the fresh copy that report makes.
        AnalyticsEmbed.sendEvent(context, eventName, properties);
    }

    public void reportPurchaseRequest(Context context, String productId, String orderId, String price) {
        report(context, "purchase_request", "product_id", productId, "order_id", orderId, "price", price);
    }

    public void reportPurchaseSuccess(Context context, String productId, String orderId, String price) {
        report(context, "purchase_success", "product_id", productId, "order_id", orderId, "price", price);
    }

    public void reportPurchaseCancel(Context context, String productId, String orderId, String failReason) {
        report(context, "purchase_cancel", "product_id", productId, "order_id", orderId, "fail_reason", failReason);
    }

    public void reportPurchaseFailed(Context context, String productId, String orderId, String price, String failReason) {
        report(context, "purchase_failed", "product_id", productId, "order_id", orderId, "price", price,
                "fail_reason", failReason);
    }

    /**
     * Subscription events use the same keys as the purchase events except the item key: item_id
     * here, product_id for purchases.
     */
    public void reportSubRequest(Context context, String itemId, String orderId, String price) {
        report(context, "sub_request", "item_id", itemId, "order_id", orderId, "price", price);
    }

    public void reportSubSuccess(Context context, String itemId, String orderId, String price) {
        report(context, "sub_success", "item_id", itemId, "order_id", orderId, "price", price);
    }

    public void reportSubCancel(Context context, String itemId, String orderId, String failReason) {
        report(context, "sub_cancel", "item_id", itemId, "order_id", orderId, "fail_reason", failReason);
    }

    public void reportSubFailed(Context context, String itemId, String orderId, String price, String failReason) {
        report(context, "sub_failed", "item_id", itemId, "order_id", orderId, "price", price, "fail_reason", failReason);
    }

    public void reportUserADReward(Context context, String platform, String placementId, String creativeId,
                                   String rewardValue) {
        report(context, "user_ad_reward", "platform", platform, "placement_id", placementId,
                "creative_id", creativeId, "reward_value", rewardValue);
    }

    public void reportAdRequest(Context context, String ecpm, String networkId, String networkAdUnitId,
                                String adType, String adUnitId, String adUnitName) {
        // The ad lifecycle methods differ only in event name: ad_request, ad_loaded, ad_call_show,
        // ad_shown, ad_clicked, ad_closed and ad_rewarded.
        reportAd(context, "ad_request", ecpm, networkId, networkAdUnitId, adType, adUnitId, adUnitName);
    }

    public void reportAdLoaded(Context context, String ecpm, String networkId, String networkAdUnitId,
                               String adType, String adUnitId, String adUnitName) {
        reportAd(context, "ad_loaded", ecpm, networkId, networkAdUnitId, adType, adUnitId, adUnitName);
    }

    public void reportAdCallShow(Context context, String ecpm, String networkId, String networkAdUnitId,
                                 String adType, String adUnitId, String adUnitName) {
        reportAd(context, "ad_call_show", ecpm, networkId, networkAdUnitId, adType, adUnitId, adUnitName);
    }

    public void reportAdCallShowWithContent(Context context, String ecpm, String networkId, String networkAdUnitId,
                                            String adType, String adUnitId, String adUnitName, String adContent,
                                            String advertiser, String pkgName, String isApp, String contentType,
                                            String clickUrl) {
        // The same six keys as reportAd come first, followed by six content keys. reportAd takes
        // no extra fields, so all twelve pairs are listed here.
        report(context, "ad_call_show_with_content", "ecpm", ecpm, "network_id", networkId,
                "network_ad_unit_id", networkAdUnitId, "ad_type", adType, "ad_unit_id", adUnitId,
                "ad_unit_name", adUnitName, "ad_content", adContent, "advertiser", advertiser,
                "pkg_name", pkgName, "is_app", isApp, "content_type", contentType, "click_url", clickUrl);
    }

    public void reportAdShown(Context context, String ecpm, String networkId, String networkAdUnitId,
                              String adType, String adUnitId, String adUnitName) {
        reportAd(context, "ad_shown", ecpm, networkId, networkAdUnitId, adType, adUnitId, adUnitName);
    }

    public void reportAdClicked(Context context, String ecpm, String networkId, String networkAdUnitId,
                                String adType, String adUnitId, String adUnitName) {
        reportAd(context, "ad_clicked", ecpm, networkId, networkAdUnitId, adType, adUnitId, adUnitName);
    }

    public void reportAdClosed(Context context, String ecpm, String networkId, String networkAdUnitId,
                               String adType, String adUnitId, String adUnitName) {
        reportAd(context, "ad_closed", ecpm, networkId, networkAdUnitId, adType, adUnitId, adUnitName);
    }

    public void reportAdRewarded(Context context, String ecpm, String networkId, String networkAdUnitId,
                                 String adType, String adUnitId, String adUnitName) {
        reportAd(context, "ad_rewarded", ecpm, networkId, networkAdUnitId, adType, adUnitId, adUnitName);
    }
}
