/*
 * Robolectric tests for how EmbedSDK routes events. Each test begins as a new process: setUp
 * clears the SDK's static state, the EventIo holder, the ad tracker's listeners and the recorded
 * Umeng events, then calls init on the application. Tests then call EmbedSDK's report and setting
 * methods, or drive the tracker listener that init registered. The helpers check three sinks: the
 * events EventIo collected, the events the MobclickAgent shadow recorded, and the lines logged
 * under Logger.TAG. Flags such as enableUmeng are switched on per test, and setUp turns the
 * whitelist, blacklist and Umeng flags back off.
 */
package we.studio.embed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.satori.sdk.io.event.core.openapi.EventIoHolder;
import com.taurusx.ads.core.api.ad.SplashAd;
import com.taurusx.ads.core.api.listener.newapi.SplashAdListener;
import com.taurusx.ads.core.api.tracker.SimpleTrackerListener;
import com.taurusx.ads.core.api.tracker.TaurusXAdsTracker;
import com.taurusx.ads.core.api.tracker.TrackerInfo;
import com.taurusx.ads.core.api.tracker.contentinfo.AdContentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.analytics.AdAnalytics;
import app.analytics.AnalyticsEmbed;
import app.analytics.Config;
import app.analytics.EventProperties;
import app.analytics.Logger;
import app.analytics.Prefs;
import testing.Fission;
import testing.ShadowMobclickAgent;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowMobclickAgent.class)
public class EmbedSDKTest {
    private static final long DAY = Config.DAY_MILLIS;

    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // A new process: the SDK's static state starts empty.
        EmbedSDK.instance = null;
        EmbedSDK.initialized = false;
        AdAnalytics.instance = null;
        Config.whiteListEnabled = false;
        Config.blackListEnabled = false;
        Config.umengEnabled = false;
        // Zero is the value the tests expect while no expiry has been recorded, as asserted after
        // the first onAdClosed in the window test.
        Config.eventExpiredDate = 0;
        AnalyticsEmbed.blacklist.clear();
        AnalyticsEmbed.longTermEvents.clear();
        EventProperties.getProperties().keySet().forEach(EventProperties::remove);
        // A new holder makes the first_install sent by the init below the only event, which the
        // first test compares against exactly.
        Fission.newEventIo();
        // tracker() reads index 0, so clearing the list here makes that index the listener
        // registered by this setUp's init.
        TaurusXAdsTracker.getInstance().getListeners().clear();
        ShadowMobclickAgent.events.clear();
        // Init runs last, after every reset, so the first_install event it sends and the tracker
        // listener it registers are the only ones present when a test starts.
        EmbedSDK.getInstance().init(application);
    }

    private static List<String> eventIoNames() {
        // Names come back in arrival order, with duplicates kept.
        return EventIoHolder.getHolder().getTrackedEvents().stream().map(e -> e.name).collect(Collectors.toList());
    }

    /** The data of the last event of that name that EventIO got, or null. */
    private static Map<String, String> eventIo(String name) {
        Map<String, String> data = null;
        // The loop does not stop at the first match. data is overwritten each time, so the last
        // event with that name wins.
        for (EventIoHolder.TrackedEvent event : EventIoHolder.getHolder().getTrackedEvents()) {
            if (event.name.equals(name)) {
                data = event.data;
            }
        }
        return data;
    }

    private static boolean reachedUmeng(String name) {
        // e[0] is the event id in the shadow's two-element entries.
        return ShadowMobclickAgent.events.stream().anyMatch(e -> e[0].equals(name));
    }

    private static boolean logged(String text) {
        // This is a substring match against every message logged under Logger.TAG, not an exact
        // match.
        return ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(l -> l.msg.contains(text));
    }

    private static SimpleTrackerListener tracker() {
        // This throws IndexOutOfBoundsException if init registered no listener.
        return TaurusXAdsTracker.getInstance().getListeners().get(0);
    }

    private static void idle() {
        // Only main-looper tasks that are already due run here. Delayed ones, such as the splash
        // ad's close after SplashAd.SHOW_MILLIS, stay queued because the clock is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments come in key, value pairs: map("a", "1", "b", "2") gives {a=1, b=2}. An odd
        // count throws ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps
        // its later value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void initStartsEventIoSendsTheFirstInstallOnceAndRegistersOnce() throws Exception {
        assertTrue(EventIoHolder.getHolder().isFired());
        assertEquals(List.of("first_install"), eventIoNames());
        // Prefs returns an Object, so the stored timestamp is cast, with 0L as the default when
        // nothing is stored.
        long installed = (Long) Prefs.get("first_install_timestamp", 0L);
        assertEquals(installed, Config.firstInstallTimestamp);
        SimpleTrackerListener listener = tracker();

        // A second init in the same process only logs that it has already run. The unchanged
        // listener list shows that no second tracker was registered.
        EmbedSDK.getInstance().init(application);
        assertTrue(logged("Embed-sdk has init."));
        assertEquals(List.of(listener), TaurusXAdsTracker.getInstance().getListeners());

        // The next launch, from an Activity, starts EventIo, reads the stored dates and sends no
        // second first-install event.
        Prefs.put("event_expired_date", 5L);
        // Only static state is reset for the relaunch. Prefs keep the stored first-install
        // timestamp and the expiry value of 5 put just above.
        EmbedSDK.instance = null;
        EmbedSDK.initialized = false;
        Config.firstInstallTimestamp = 0;
        Fission.newEventIo();
        EmbedSDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(EventIoHolder.getHolder().isFired());
        // The timestamp is read back from Prefs rather than regenerated, and because one is
        // already stored, no first_install is sent.
        assertEquals(installed, Config.firstInstallTimestamp);
        assertEquals(5L, Config.eventExpiredDate);
        assertEquals(List.of(), eventIoNames());
    }

    @Test
    public void accountEventsCarryTheirValues() {
        EmbedSDK.setUserAppId(application, "user-1");
        // setUserAppId both passes the id to EventIo as its customer user id and reports it as an
        // event.
        assertEquals("user-1", EventIoHolder.getHolder().getCustomerUserId());
        assertEquals(map("app_id", "user-1"), eventIo("set_user_app_id"));
        EmbedSDK.setUserProperty(application, "vip", "gold");
        assertEquals("gold", eventIo("set_user_property").get("vip"));

        EmbedSDK.reportSignUpSuccess(application, "a1");
        EmbedSDK.reportSignUpFailed(application, "a1", "taken");
        EmbedSDK.reportLogInSuccess(application, "a1");
        EmbedSDK.reportLogInFailed(application, "a1", "wrong");
        EmbedSDK.reportLogOutSuccess(application);
        EmbedSDK.reportLogOutFailed(application, "offline");
        assertEquals("a1", eventIo("sign_up_success").get("app_id"));
        assertEquals("taken", eventIo("sign_up_failed").get("fail_reason"));
        assertEquals("a1", eventIo("log_in_success").get("app_id"));
        assertEquals("wrong", eventIo("log_in_failed").get("fail_reason"));
        // log_out_success carries the user id set by setUserAppId at the start of the test, not an
        // argument of this call.
        assertEquals("user-1", eventIo("log_out_success").get("user_app_id"));
        assertEquals("offline", eventIo("log_out_failed").get("fail_reason"));
    }

    @Test
    public void customEventsCarryTheCommonPropertiesButTheCallersKeysWin() {
        EmbedSDK.setEventProperty(application, "channel", "TT_0");
        EmbedSDK.setEventProperty(application, "level", "1");
        EmbedSDK.reportCustomEvent(application, "win", map("level", "9"));
        // Common properties are merged into the event, and the caller's level 9 replaces the
        // common level 1.
        assertEquals(map("channel", "TT_0", "level", "9"), eventIo("win"));

        EmbedSDK.removeEventProperty(application, "channel");
        // A null map is accepted. The event still carries the remaining common property, and
        // channel is gone after its removal.
        EmbedSDK.reportCustomEvent(application, "lose", null);
        assertEquals(map("level", "1"), eventIo("lose"));
    }

    @Test
    public void purchaseSubscriptionAndRewardEvents() {
        EmbedSDK.reportPurchaseRequest(application, "p1", "o1", "6");
        EmbedSDK.reportPurchaseSuccess(application, "p1", "o1", "6");
        EmbedSDK.reportPurchaseCancel(application, "p1", "o1", "user");
        EmbedSDK.reportPurchaseFailed(application, "p1", "o1", "6", "card");
        EmbedSDK.reportSubRequest(application, "s1", "o2", "30");
        EmbedSDK.reportSubSuccess(application, "s1", "o2", "30");
        EmbedSDK.reportSubCancel(application, "s1", "o2", "user");
        EmbedSDK.reportSubFailed(application, "s1", "o2", "30", "card");
        EmbedSDK.reportUserADReward(application, "pangle", "pl", "cr", "100");
        // Prices pass through as the given strings, and the failure event adds fail_reason to the
        // same keys.
        assertEquals(map("product_id", "p1", "order_id", "o1", "price", "6"), eventIo("purchase_success"));
        assertEquals(map("product_id", "p1", "order_id", "o1", "price", "6", "fail_reason", "card"),
                eventIo("purchase_failed"));
        assertEquals("user", eventIo("purchase_cancel").get("fail_reason"));
        assertEquals("o1", eventIo("purchase_request").get("order_id"));
        // Subscriptions name the product key item_id, not product_id as purchases do.
        assertEquals(map("item_id", "s1", "order_id", "o2", "price", "30"), eventIo("sub_request"));
        assertEquals("30", eventIo("sub_success").get("price"));
        assertEquals("user", eventIo("sub_cancel").get("fail_reason"));
        assertEquals("card", eventIo("sub_failed").get("fail_reason"));
        assertEquals(map("platform", "pangle", "placement_id", "pl", "creative_id", "cr", "reward_value", "100"),
                eventIo("user_ad_reward"));
    }

    @Test
    public void blacklistedEventsReachNoSdk() {
        // The list is comma-separated: a and b are both blacklisted, and c is not.
        EmbedSDK.setBlacklist("a,b");
        // The blacklist only takes effect once enableBlackList is on. Umeng must also be on for
        // reachedUmeng to show that c got through.
        EmbedSDK.getInstance().enableBlackList(true).enableUmeng(true);
        EmbedSDK.reportCustomEvent(application, "a", null);
        EmbedSDK.reportCustomEvent(application, "c", null);
        // Unlike the whitelist, the blacklist also keeps events away from EventIo.
        assertNull(eventIo("a"));
        assertFalse(reachedUmeng("a"));
        assertTrue(reachedUmeng("c"));
    }

    @Test
    public void withTheWhitelistOnEventIoGetsEveryEventAndTheSdksOnlyListedAndLongTermOnes() {
        AnalyticsEmbed.longTermEvents.add("kept");
        EmbedSDK.getInstance().enableWhiteList(true).enableUmeng(true).enableFacebook(true).enableFireBase(true);
        EmbedSDK.reportCustomEvent(application, "outside", null);
        EmbedSDK.reportCustomEvent(application, "day1_remain", null);
        EmbedSDK.reportCustomEvent(application, "kept", null);
        // EventIo gets every event, whether or not it is on the whitelist.
        assertTrue(eventIoNames().containsAll(List.of("outside", "day1_remain", "kept")));
        assertFalse(reachedUmeng("outside"));
        // The test never adds day1_remain, yet it passes the whitelist, so the SDK supplies that
        // entry itself. kept passes as a long-term event.
        assertTrue(reachedUmeng("day1_remain"));
        assertTrue(reachedUmeng("kept"));
        // These SDKs are not set up in the test environment, so the error logs show that a send to
        // each was attempted.
        assertTrue(logged("sendAppsFlyerEvent error"));
        assertTrue(logged("initFacebook error"));
        assertTrue(logged("sendFireBaseEvent error"));
        // setUp resets neither of these flags, so they are turned off here for the tests that
        // follow.
        EmbedSDK.getInstance().enableFacebook(false).enableFireBase(false);
    }

    @Test
    public void trackedAdEventsAreReported() {
        // The arguments are ecpm 1.5, network id 1, network ad unit net-unit, ad type 2, ad unit
        // unit, ad unit name Interstitial, and no content. The float 1.5f is reported as the
        // string 1.5.
        TrackerInfo info = new TrackerInfo(1.5f, 1, "net-unit", 2, "unit", "Interstitial", null);
        tracker().onAdRequest(info);
        tracker().onAdLoaded(info);
        tracker().onAdShown(info);
        tracker().onAdClicked(info);
        tracker().onAdClosed(info);
        tracker().onRewarded(info);
        tracker().onAdCallShow(info);
        Map<String, String> ad = map("ecpm", "1.5", "network_id", "1", "network_ad_unit_id", "net-unit",
                "ad_type", "2", "ad_unit_id", "unit", "ad_unit_name", "Interstitial");
        for (String name : List.of("ad_request", "ad_loaded", "ad_shown", "ad_clicked", "ad_closed", "ad_rewarded",
                "ad_call_show")) {
            // The event name is passed as the assertion message, so a failure says which event
            // differed.
            assertEquals(name, ad, eventIo(name));
        }
        // ad_impression and ad_click use other keys and labels. This test expects network id 1 to
        // read as pangle and ad type 2 as interstitial.
        Map<String, String> labelled = map("ecpm", "1.5", "sdk_name", "pangle", "pid", "net-unit",
                "type", "interstitial", "source", "unit", "item_id", "Interstitial");
        assertEquals(labelled, eventIo("ad_impression"));
        // ad_click carries everything ad_impression does, plus click_count, which is 1 after the
        // single onAdClicked above.
        labelled.put("click_count", "1");
        assertEquals(labelled, eventIo("ad_click"));
    }

    @Test
    public void callShowCarriesTheAdContentAtOnceOrThroughAdManagerForNativeAds() {
        AdContentInfo content = new AdContentInfo("A", null, "B", "Go", "Shop", "com.shop", null, 2, "https://shop");
        // A call-show for ad type 2 is reported at once, with its content.
        tracker().onAdCallShow(new TrackerInfo(2f, 9, "", 2, "unit", "", content));
        Map<String, String> shown = eventIo("ad_call_show_with_content");
        // The four text fields of the content are joined with ///, and the null second field
        // appears as the text null.
        assertEquals("A///null///B///Go", shown.get("ad_content"));
        assertEquals("9", shown.get("network_id"));
        assertFalse(shown.containsKey("is_app"));
        assertEquals("2", shown.get("content_type"));

        // The list is cleared so the assertions below see only the next two calls.
        EventIoHolder.getHolder().getTrackedEvents().clear();
        tracker().onAdCallShow(new TrackerInfo(3f, 1, "n", 3, "native-unit", "Native", content));
        tracker().onAdCallShow(new TrackerInfo(3f, 1, "n", 6, "feed-unit", "Feed", null));
        // Call-shows for ad types 3 and 6 are not reported synchronously. Nothing reaches EventIo
        // until the main looper runs.
        assertTrue(eventIoNames().isEmpty());
        idle();
        // With content, the deferred report is ad_call_show_with_content. Without content, as for
        // the feed unit, it is plain ad_call_show.
        assertEquals("native-unit", eventIo("ad_call_show_with_content").get("ad_unit_id"));
        assertEquals("feed-unit", eventIo("ad_call_show").get("ad_unit_id"));
    }

    @Test
    public void theSplashAdTellsTheTrackerItsEvents() {
        SplashAd splash = new SplashAd(application);
        splash.setAdUnitId("splash-unit");
        splash.setContainer(new FrameLayout(application));
        // Every method of this proxy listener returns null, so the splash ad's own listener calls
        // do nothing and only the tracker events remain to check.
        splash.setADListener((SplashAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SplashAdListener.class}, (proxy, method, args) -> null));
        splash.loadAd();
        // The load task is posted to the main looper, so no event exists before idle. The close,
        // delayed by SHOW_MILLIS, does not run here.
        idle();
        // The splash ad itself never sends ad_impression. It appears because the SDK's tracker
        // listener reports it alongside ad_shown.
        assertTrue(eventIoNames().containsAll(List.of("ad_request", "ad_loaded", "ad_shown", "ad_impression")));
        assertEquals("splash-unit", eventIo("ad_shown").get("ad_unit_id"));
    }

    @Test
    public void pastTheShortWindowOnlyLongTermEventsReachTheSdks() {
        AnalyticsEmbed.longTermEvents.add("kept");
        EmbedSDK.getInstance().enableUmeng(true);
        // An install 32 days ago puts events past the window, while the lifecycle test shows that
        // day 30 is still inside it.
        Config.firstInstallTimestamp = System.currentTimeMillis() - 32 * DAY;
        EmbedSDK.reportCustomEvent(application, "late", null);
        EmbedSDK.reportCustomEvent(application, "kept", null);
        // EventIo still gets every event past the window; only the other SDKs are limited to
        // long-term ones.
        assertTrue(eventIoNames().containsAll(List.of("late", "kept")));
        assertFalse(reachedUmeng("late"));
        assertTrue(reachedUmeng("kept"));
    }

    @Test
    public void anAdClosedPastTheWindowRecordsTheExpiryOnceAndStopsOtherEvents() {
        TrackerInfo info = new TrackerInfo(1f, 1, "n", 2, "unit", "name", null);
        tracker().onAdClosed(info);
        // A close inside the window records no expiry.
        assertEquals(0, Config.eventExpiredDate);
        assertEquals("unit", eventIo("ad_closed").get("ad_unit_id"));

        AnalyticsEmbed.longTermEvents.add("kept");
        Config.firstInstallTimestamp = System.currentTimeMillis() - 32 * DAY;
        // The expected value is read before the close so it can be compared with what the SDK
        // records.
        long expired = Config.getExpiredTimestamp();
        EventIoHolder.getHolder().getTrackedEvents().clear();
        tracker().onAdClosed(info);
        assertEquals(expired, Config.eventExpiredDate);
        // The expiry is also persisted, so a relaunch reads it back, as the first test does with
        // event_expired_date.
        assertEquals(expired, Prefs.get("event_expired_date", 0L));
        EmbedSDK.reportCustomEvent(application, "late", null);
        EmbedSDK.reportCustomEvent(application, "kept", null);
        // The list was cleared just before the close. Once the expiry is recorded, neither that
        // ad_closed nor late reaches EventIo; only the long-term kept does.
        assertEquals(List.of("kept"), eventIoNames());

        Config.firstInstallTimestamp -= DAY;
        tracker().onAdClosed(info);
        // A further close, with the install moved one more day back, leaves the first recorded
        // value in place, so the expiry is written only once.
        assertEquals(expired, Config.eventExpiredDate);
    }

    @Test
    public void theLifecycleTrackerSendsDayRemainOncePerDayUpToDay30() {
        // setup creates, starts and resumes the Activity, and on the install day no dayN_remain
        // event is sent.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(eventIoNames().stream().anyMatch(n -> n.endsWith("_remain")));

        // The install is set to two days and one second ago. The extra second keeps the elapsed
        // time clear of the day boundary, so the tracker counts day 2.
        Config.firstInstallTimestamp = System.currentTimeMillis() - 2 * DAY - 1000;
        screen.pause().resume();
        screen.pause().resume();
        // Two resumes on the same day give a single day2_remain.
        assertEquals(List.of("day2_remain"),
                eventIoNames().stream().filter(n -> n.endsWith("_remain")).collect(Collectors.toList()));

        // day30_remain is the last one, still inside the window in which events reach the SDKs.
        EmbedSDK.getInstance().enableUmeng(true);
        // An install thirty days and one minute ago gives day30_remain. Umeng is enabled just
        // above so reachedUmeng can show the event got past the window filter.
        Config.firstInstallTimestamp = System.currentTimeMillis() - 30 * DAY - 60_000;
        screen.pause().resume();
        assertTrue(reachedUmeng("day30_remain"));
    }
}
