/*
 * Sets up analytics and ad tracking for the whole process: it starts EventIo, hooks Activity
 * lifecycle and TaurusX ad-tracker callbacks into the reporting layer, and forwards account,
 * purchase, subscription, reward and custom events to EventReporter. getInstance creates the
 * singleton lazily. init must run before the tracker callbacks can use a context, because they
 * read the static context that init stores. The static initialized flag guards init, so later
 * calls only log. The enable setters write global Config flags and return the static instance for
 * chaining, while the static report and list methods delegate at once without looking at the
 * initialized flag.
 */
package we.studio.embed;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.satori.sdk.io.event.core.openapi.EventIoConfig;
import com.satori.sdk.io.event.core.openapi.EventIoConfigFactory;
import com.satori.sdk.io.event.core.openapi.EventIoHolder;
import com.taurusx.ads.core.api.tracker.SimpleTrackerListener;
import com.taurusx.ads.core.api.tracker.TaurusXAdsTracker;
import com.taurusx.ads.core.api.tracker.TrackerInfo;
import com.taurusx.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.taurusx.ads.core.api.utils.LogUtil;

import app.analytics.AdAnalytics;
import app.analytics.AdLabels;
import app.analytics.ActivityTracker;
import app.analytics.AdManager;
import app.analytics.AnalyticsEmbed;
import app.analytics.Config;
import app.analytics.EventProperties;
import app.analytics.EventReporter;
import app.analytics.Logger;
import app.analytics.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmbedSDK {
    /**
     * Created lazily by createInstance; callers should go through getInstance so they see a
     * non-null value.
     */
    public static EmbedSDK instance;
    /**
     * Static, so the guard in init covers the whole process rather than one EmbedSDK object.
     */
    public static boolean initialized = false;
    /**
     * Stored by init exactly as passed, not as its application context; it stays null until init
     * runs, which is why several callbacks test getContext before using it.
     */
    public static Context context;
    /**
     * Registered with the Application in init; the null check there keeps this object from
     * registering a second tracker.
     */
    public ActivityTracker lifecycleCallbacks;

    /**
     * Kept after init builds it so that a later pass through the same code skips rebuilding and
     * re-registering.
     */
    public SimpleTrackerListener simpleTrackerListener;

    public static Context getContext() {
        return context;
    }

    /**
     * The null check runs under the class lock, so two threads racing here end up sharing one
     * instance.
     */
    public static void createInstance() {
        synchronized (EmbedSDK.class) {
            if (instance == null) {
                instance = new EmbedSDK();
            }
        }
    }

    /**
     * Copies the persisted expiry date and first-install time into Config; the defaults passed to
     * Prefs.get are 0 for the expiry date and the current time for the install timestamp.
     */
    public static void loadExpiryDates() {
        Config.eventExpiredDate = (Long) Prefs.get("event_expired_date", 0L);
        Config.firstInstallTimestamp = (Long) Prefs.get("first_install_timestamp", System.currentTimeMillis());
    }

    /**
     * Takes the class lock, then createInstance takes the same lock again; Java monitors are
     * reentrant, so this nesting does not deadlock.
     */
    public static EmbedSDK getInstance() {
        synchronized (EmbedSDK.class) {
            if (instance == null) {
                createInstance();
            }
        }
        return instance;
    }

    /**
     * 用来获取初始化时传入的Context
     *
     * @return Context
     */
    public Context getCachedContext() {
        // Returns the same static value as getContext, which is null before init.
        return context;
    }

    /**
     * Goes through getApplicationContext(), so any Context type works here. The catch-all swallows
     * every failure after printing the stack trace, so init goes on without EventIo.
     */
    public final void startEventIo(Context context) {
        try {
            // Builds the EventIo config from the application context cast to Application; a failed
            // cast would also land in the catch below.
            EventIoConfig config = EventIoConfigFactory.toBuilder((Application) context.getApplicationContext()).build();
            // The package name is only written to the debug log and is not handed to EventIo.
            String token = context.getPackageName();
            Logger.debug("token:"+token);
            // Creates the holder from the config and starts it with fire(); setUserAppId later
            // reaches EventIo through EventIoHolder.getHolder().
            EventIoHolder.createHolder(config).fire();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 用来初始化Embed SDK
     *
     * @param context Context
     */
    public synchronized void init(Context context) {
        // Repeat calls stop here, so a context passed to a later call is ignored and the first one
        // stays stored.
        if (initialized) {
            Logger.info("Embed-sdk has init.");
            return;
        }

        // EventIo starts first; startEventIo swallows its own failures, so init always continues
        // past this line.
        startEventIo(context);

        // The flag is set before the remaining steps, so an exception further down still leaves
        // init marked as done and it will not be retried.
        initialized = true;
        Logger.info("Embed-sdk version is 5.0.27");
        // Must be stored before the tracker listener is registered, because every callback passes
        // getContext() to its reports.
        EmbedSDK.context = context;

        // Runs before the ad listener is registered, so the Config fields it fills are already set
        // when any tracker callback fires.
        loadExpiryDates();

        // The first-install report goes out whenever the first_install flag reads false; nothing
        // in this class sets that flag.
        if (!Prefs.getBoolean("first_install")) {
            EventReporter.getInstance().reportFirstInstall(context);
        }

        // Registers on the Application object, so the tracker sees every Activity and not only the
        // one behind the passed context.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new ActivityTracker();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        // Only NullPointerException is caught; any other exception from listener setup propagates
        // to the caller after initialized is already true.
        try {
            if (null == simpleTrackerListener) {
                // Each tracker event is logged and then turned into EventReporter calls whose
                // numeric fields are converted with String.valueOf, so an eCPM of 1.5f becomes
                // "1.5" and network id 3 becomes "3".
                simpleTrackerListener = new SimpleTrackerListener() {
                    @Override
                    public void onAdCallShow(TrackerInfo trackerInfo) {
                        LogUtil.d("TaurusX", "track onAdCallShow");
                        // When AdManager supports content for this ad, the content is fetched
                        // asynchronously and reported in the callback; otherwise whatever content
                        // TrackerInfo already carries is reported at once.
                        if (AdManager.getInstance().isContentSupported(trackerInfo)) {
                            // AdManager is initialized lazily on the first supported call-show,
                            // using the application context taken from the stored context.
                            if (!AdManager.getInstance().isInitialized()) {
                                AdManager.getInstance().init((Application) getContext().getApplicationContext());
                            }
                            AdManager.getInstance().requestAdContent(new AdManager.AdContentCallback(trackerInfo) {

                                @Override
                                public void onAdContent(TrackerInfo trackerInfo) {
                                    LogUtil.d("TaurusX", String.valueOf(trackerInfo.getAdContentInfo()));
                                    AdContentInfo adContentInfo = trackerInfo.getAdContentInfo();
                                    // Title, subtitle, body and call-to-action are joined with
                                    // "///" into one field, so a null part appears as the text
                                    // null, as in "Title///null///Body///Install"; a null isApp or
                                    // content type is sent as an empty string.
                                    if (null != adContentInfo) {
                                        // 获取广告内容
                                        EventReporter.getInstance().reportAdCallShowWithContent(getContext(), String.valueOf(trackerInfo.geteCPM()),
                                                String.valueOf(trackerInfo.getNetworkId()),
                                                trackerInfo.getNetworkAdUnitId(),
                                                String.valueOf(trackerInfo.getAdType()), trackerInfo.getAdUnitId(),
                                                trackerInfo.getAdUnitName(), adContentInfo.getTitle() + "///" + adContentInfo.getSubTitle() + "///" + adContentInfo.getBody() + "///" + adContentInfo.getCallToAction(), adContentInfo.getAdvertiser(),
                                                adContentInfo.getPkgName(), null == adContentInfo.getIsApp() ? "" : adContentInfo.getIsApp() + "", null == adContentInfo.getContentType() ? "" : adContentInfo.getContentType() + "", adContentInfo.getClickUrl());
                                    } else {
                                        // Without content, only the six basic ad fields are sent.
                                        EventReporter.getInstance().reportAdCallShow(getContext(), String.valueOf(trackerInfo.geteCPM()),
                                                String.valueOf(trackerInfo.getNetworkId()),
                                                trackerInfo.getNetworkAdUnitId(),
                                                String.valueOf(trackerInfo.getAdType()), trackerInfo.getAdUnitId(),
                                                trackerInfo.getAdUnitName());
                                    }
                                }
                            });

                        } else {
                            LogUtil.d("TaurusX", trackerInfo.toString());
                            AdContentInfo adContentInfo = trackerInfo.getAdContentInfo();
                            // Same reporting as the supported branch, but using the content
                            // TrackerInfo already holds instead of fetched content.
                            if (null != adContentInfo) {
                                // 获取广告内容
                                EventReporter.getInstance().reportAdCallShowWithContent(getContext(), String.valueOf(trackerInfo.geteCPM()),
                                        String.valueOf(trackerInfo.getNetworkId()), trackerInfo.getNetworkAdUnitId(),
                                        String.valueOf(trackerInfo.getAdType()), trackerInfo.getAdUnitId(),
                                        trackerInfo.getAdUnitName(), adContentInfo.getTitle() + "///" + adContentInfo.getSubTitle() + "///" + adContentInfo.getBody() + "///" + adContentInfo.getCallToAction(), adContentInfo.getAdvertiser(),
                                        adContentInfo.getPkgName(), null == adContentInfo.getIsApp() ? "" : adContentInfo.getIsApp() + "", null == adContentInfo.getContentType() ? "" : adContentInfo.getContentType() + "", adContentInfo.getClickUrl());
                            } else {
                                EventReporter.getInstance().reportAdCallShow(getContext(), String.valueOf(trackerInfo.geteCPM()),
                                        String.valueOf(trackerInfo.getNetworkId()), trackerInfo.getNetworkAdUnitId(),
                                        String.valueOf(trackerInfo.getAdType()), trackerInfo.getAdUnitId(),
                                        trackerInfo.getAdUnitName());
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(TrackerInfo trackerInfo) {
                        LogUtil.d("TaurusX", "track onAdClicked");
                        LogUtil.d("TaurusX", trackerInfo.toString());
                        // countClick needs a context, so before init the click is not counted
                        // here.
                        if (null != getContext()) {
                            AdAnalytics.getInstance(getContext()).countClick();
                        }
                        float ecpm = trackerInfo.geteCPM();
                        int networkId = trackerInfo.getNetworkId();
                        String networkAdUnitId = trackerInfo.getNetworkAdUnitId();
                        int adType = trackerInfo.getAdType();
                        String adUnitId = trackerInfo.getAdUnitId();
                        String adUnitName = trackerInfo.getAdUnitName();
                        // reportAdClicked runs even when the context is null, unlike the
                        // AdAnalytics calls around it.
                        EventReporter.getInstance().reportAdClicked(getContext(), String.valueOf(ecpm), String.valueOf(networkId),
                                networkAdUnitId, String.valueOf(adType), adUnitId, adUnitName);
                        if (null != getContext()) {
                            // ecpm, sdk_name and type are always present, with AdLabels turning
                            // the network id and ad type into names; pid, source and item_id are
                            // added only when non-empty, so a null or "" ad unit id leaves out
                            // source.
                            Map<String, String> parameterMap = new HashMap<>();
                            parameterMap.put("ecpm", String.valueOf(ecpm));
                            parameterMap.put("sdk_name", AdLabels.networkName(String.valueOf(networkId)));
                            if (!TextUtils.isEmpty(networkAdUnitId)) {
                                parameterMap.put("pid", networkAdUnitId);
                            }
                            parameterMap.put("type", AdLabels.adTypeName(String.valueOf(adType)));
                            if (!TextUtils.isEmpty(adUnitId)) {
                                parameterMap.put("source", adUnitId);
                            }
                            if (!TextUtils.isEmpty(adUnitName)) {
                                parameterMap.put("item_id", adUnitName);
                            }
                            AdAnalytics.getInstance(getContext()).logAdClicked(parameterMap);
                        }
                    }

                    @Override
                    public void onAdClosed(TrackerInfo trackerInfo) {
                        LogUtil.d("TaurusX", "track onAdClosed");
                        LogUtil.d("TaurusX", trackerInfo.toString());
                        if (null != getContext()) {
                            // The event expiry check runs against Config's expired timestamp
                            // before the close is reported; it needs a context and is skipped
                            // before init, while the close is still reported.
                            long expiredTimestamp = Config.getExpiredTimestamp();
                            EventReporter.checkEventExpired(getContext(), expiredTimestamp);
                        }
                        EventReporter.getInstance().reportAdClosed(getContext(), String.valueOf(trackerInfo.geteCPM()),
                                String.valueOf(trackerInfo.getNetworkId()), trackerInfo.getNetworkAdUnitId(),
                                String.valueOf(trackerInfo.getAdType()), trackerInfo.getAdUnitId(),
                                trackerInfo.getAdUnitName());
                    }

                    @Override
                    public void onAdFailedToLoad(TrackerInfo trackerInfo) {
                        // Load failures are only logged; no event is reported.
                        LogUtil.d("TaurusX", "track onAdFailedToLoad");
                        LogUtil.d("TaurusX", trackerInfo.toString());
                    }

                    @Override
                    public void onAdLoaded(TrackerInfo trackerInfo) {
                        LogUtil.d("TaurusX", "track onAdLoaded");
                        LogUtil.d("TaurusX", trackerInfo.toString());
                        // Load, request and reward events each forward the same six ad fields with
                        // no extra AdAnalytics logging.
                        EventReporter.getInstance().reportAdLoaded(getContext(), String.valueOf(trackerInfo.geteCPM()),
                                String.valueOf(trackerInfo.getNetworkId()), trackerInfo.getNetworkAdUnitId(),
                                String.valueOf(trackerInfo.getAdType()), trackerInfo.getAdUnitId(),
                                trackerInfo.getAdUnitName());
                    }

                    @Override
                    public void onAdRequest(TrackerInfo trackerInfo) {
                        LogUtil.d("TaurusX", "track onAdRequest");
                        LogUtil.d("TaurusX", trackerInfo.toString());
                        EventReporter.getInstance().reportAdRequest(getContext(), String.valueOf(trackerInfo.geteCPM()),
                                String.valueOf(trackerInfo.getNetworkId()), trackerInfo.getNetworkAdUnitId(),
                                String.valueOf(trackerInfo.getAdType()), trackerInfo.getAdUnitId(),
                                trackerInfo.getAdUnitName());
                    }

                    @Override
                    public void onAdShown(TrackerInfo trackerInfo) {
                        LogUtil.d("TaurusX", "track onAdShown");
                        LogUtil.d("TaurusX", trackerInfo.toString());
                        // Follows the same path as onAdClicked: reportAdShown always runs, and the
                        // same optional parameter map goes to AdAnalytics.logAdShown only when a
                        // context exists.
                        float ecpm = trackerInfo.geteCPM();
                        int networkId = trackerInfo.getNetworkId();
                        String networkAdUnitId = trackerInfo.getNetworkAdUnitId();
                        int adType = trackerInfo.getAdType();
                        String adUnitId = trackerInfo.getAdUnitId();
                        String adUnitName = trackerInfo.getAdUnitName();
                        EventReporter.getInstance().reportAdShown(getContext(), String.valueOf(ecpm), String.valueOf(networkId),
                                networkAdUnitId, String.valueOf(adType), trackerInfo.getAdUnitId(), adUnitName);
                        if (null != getContext()) {
                            Map<String, String> parameterMap = new HashMap<>();
                            parameterMap.put("ecpm", String.valueOf(ecpm));
                            parameterMap.put("sdk_name", AdLabels.networkName(String.valueOf(networkId)));
                            if (!TextUtils.isEmpty(networkAdUnitId)) {
                                parameterMap.put("pid", networkAdUnitId);
                            }
                            parameterMap.put("type", AdLabels.adTypeName(String.valueOf(adType)));
                            if (!TextUtils.isEmpty(adUnitId)) {
                                parameterMap.put("source", adUnitId);
                            }
                            if (!TextUtils.isEmpty(adUnitName)) {
                                parameterMap.put("item_id", adUnitName);
                            }
                            AdAnalytics.getInstance(getContext()).logAdShown(parameterMap);
                        }
                    }

                    @Override
                    public void onRewardFailed(TrackerInfo trackerInfo) {
                        // Reward failures are only logged.
                        LogUtil.d("TaurusX", "track onRewardFailed");
                        LogUtil.d("TaurusX", trackerInfo.toString());
                    }

                    @Override
                    public void onRewarded(TrackerInfo trackerInfo) {
                        LogUtil.d("TaurusX", "track onRewarded");
                        LogUtil.d("TaurusX", trackerInfo.toString());
                        EventReporter.getInstance().reportAdRewarded(getContext(), String.valueOf(trackerInfo.geteCPM()),
                                String.valueOf(trackerInfo.getNetworkId()), trackerInfo.getNetworkAdUnitId(),
                                String.valueOf(trackerInfo.getAdType()), trackerInfo.getAdUnitId(),
                                trackerInfo.getAdUnitName());
                    }

                    @Override
                    public void onVideoCompleted(TrackerInfo trackerInfo) {
                        // Video start and completion are only logged.
                        LogUtil.d("TaurusX", "track onVideoCompleted");
                        LogUtil.d("TaurusX", trackerInfo.toString());
                    }

                    @Override
                    public void onVideoStarted(TrackerInfo trackerInfo) {
                        LogUtil.d("TaurusX", "track onVideoStarted");
                        LogUtil.d("TaurusX", trackerInfo.toString());
                    }
                };

                // Registration happens only when the listener was just built, so this object never
                // registers the same listener twice.
                TaurusXAdsTracker.getInstance().registerListener(simpleTrackerListener);
            }

            // Logged whenever the try block completes, including when the listener already
            // existed.
            Logger.info("EmbedSDK init success!");
        } catch (NullPointerException e) {
            // The exception is logged rather than rethrown, and init stays marked as done.
            Logger.error("EmbedSDK init failed!", e);
        }
    }

    /**
     * 启用或关闭白名单
     *
     * @param whitelist 白名单
     * @return Embed
     */
    public EmbedSDK enableWhiteList(boolean whitelist) {
        // Writes a global flag; the return value is the static singleton, so chaining continues on
        // the instance held by getInstance.
        Config.whiteListEnabled = whitelist;
        return instance;
    }

    /**
     * 启用或关闭黑名单
     *
     * @param blacklist 黑名单
     * @return Embed
     */
    public EmbedSDK enableBlackList(boolean blacklist) {
        // Only switches the blacklist on or off; the entries themselves are set through
        // setBlacklist.
        Config.blackListEnabled = blacklist;
        return instance;
    }

    /**
     * 打开或关闭调试模式
     *
     * @param enabled 设为true打开调试模式
     * @return Embed
     */
    public EmbedSDK enableDebugMode(boolean enabled) {
        // Can be called before or after init; nothing here looks at the initialized flag.
        Config.debugMode = enabled;
        return instance;
    }

    /**
     * 设置是否上报FaceBook平台
     *
     * @param enabled 设为true就会上报
     * @return Embed
     */
    public EmbedSDK enableFacebook(boolean enabled) {
        // Each reporting platform has its own Config flag, set the same way by this setter and the
        // two below.
        Config.facebookEnabled = enabled;
        return instance;
    }

    /**
     * 设置是否上报FireBase平台
     *
     * @param enabled 设为true就会上报
     * @return Embed
     */
    public EmbedSDK enableFireBase(boolean enabled) {
        Config.fireBaseEnabled = enabled;
        return instance;
    }

    /**
     * 设置是否上报友盟平台
     *
     * @param enabled 设为true就会上报
     * @return Embed
     */
    public EmbedSDK enableUmeng(boolean enabled) {
        Config.umengEnabled = enabled;
        return instance;
    }

    /**
     * These static forwarders pass the caller's context straight to EventReporter, not the one
     * stored by init.
     */
    public static void setUserProperty(Context context, String key, String value) {
        EventReporter.getInstance().setUserProperty(context, key, value);
    }

    /**
     * Hands the id to EventReporter to store, apply and sync, then to EventIo as the customer user
     * id.
     */
    public static void setUserAppId(Context context, String appId) {
        EventReporter.getInstance().setUserAppId(context, appId);
        EventReporter.getInstance().applyUserId(appId);
        EventReporter.getInstance().syncUserId(appId);
        EventIoHolder.getHolder().setCustomerUserId(appId);
    }

    /**
     * Sign-up, log-in and log-out each come as a success and a failure form; the failure forms
     * also carry a reason string.
     */
    public static void reportSignUpSuccess(Context context, String appId) {
        EventReporter.getInstance().reportSignUpSuccess(context, appId);
    }

    public static void reportSignUpFailed(Context context, String appId, String fail_reason) {
        EventReporter.getInstance().reportSignUpFailed(context, appId, fail_reason);
    }

    public static void reportLogInSuccess(Context context, String appId) {
        EventReporter.getInstance().reportLogInSuccess(context, appId);
    }

    public static void reportLogInFailed(Context context, String appId, String fail_reason) {
        EventReporter.getInstance().reportLogInFailed(context, appId, fail_reason);
    }

    public static void reportLogOutSuccess(Context context) {
        EventReporter.getInstance().reportLogOutSuccess(context);
    }

    public static void reportLogOutFailed(Context context, String fail_reason) {
        EventReporter.getInstance().reportLogOutFailed(context, fail_reason);
    }

    public static void reportCustomEvent(Context context, String eventName, Map<String, String> properties) {
        EventReporter.getInstance().reportCustomEvent(context, eventName, properties);
    }

    /**
     * Purchase events carry product and order ids; request and success add a price, cancel adds
     * only a reason, and failure adds both.
     */
    public static void reportPurchaseRequest(Context context, String productId, String orderId, String price) {
        EventReporter.getInstance().reportPurchaseRequest(context, productId, orderId, price);
    }

    public static void reportPurchaseSuccess(Context context, String productId, String orderId, String price) {
        EventReporter.getInstance().reportPurchaseSuccess(context, productId, orderId, price);
    }

    public static void reportPurchaseCancel(Context context, String productId, String orderId, String fail_reason) {
        EventReporter.getInstance().reportPurchaseCancel(context, productId, orderId, fail_reason);
    }

    public static void reportPurchaseFailed(Context context, String productId, String orderId, String price, String fail_reason) {
        EventReporter.getInstance().reportPurchaseFailed(context, productId, orderId, price, fail_reason);
    }

    /**
     * Subscription events follow the purchase pattern, keyed by item id instead of product id.
     */
    public static void reportSubRequest(Context context, String itemId, String orderId, String price) {
        EventReporter.getInstance().reportSubRequest(context, itemId, orderId, price);
    }

    public static void reportSubSuccess(Context context, String itemId, String orderId, String price) {
        EventReporter.getInstance().reportSubSuccess(context, itemId, orderId, price);
    }

    public static void reportSubCancel(Context context, String itemId, String orderId, String fail_reason) {
        EventReporter.getInstance().reportSubCancel(context, itemId, orderId, fail_reason);
    }

    public static void reportSubFailed(Context context, String itemId, String orderId, String price, String fail_reason) {
        EventReporter.getInstance().reportSubFailed(context, itemId, orderId, price, fail_reason);
    }

    /**
     * Reports a reward with platform, placement, creative and value strings from the caller,
     * separately from the tracker's onRewarded callback.
     */
    public static void reportUserADReward(Context context, String platform, String placementId, String creativeId, String rewardValue) {
        EventReporter.getInstance().reportUserADReward(context, platform, placementId, creativeId, rewardValue);
    }

    /**
     * Passes the list to AnalyticsEmbed unchanged; the String overload below builds such a list
     * from text.
     */
    public static void setWhitelist(List<String> whitelist) {
        AnalyticsEmbed.addWhitelist(whitelist);
    }

    // comma separated list
    public static void setWhitelist(String whitelistStr) {
        // A null or empty string is ignored. split(",") does not trim and drops trailing empty
        // entries, so "a, b," gives "a" and " b".
        if (!TextUtils.isEmpty(whitelistStr)) {
            Logger.info("setWhitelist for unity: " + whitelistStr);
            String[] valArr = whitelistStr.split(",");
            // Copied into an ArrayList, because the list from Arrays.asList has a fixed size and
            // cannot grow or shrink.
            List<String> whitelist = new ArrayList<>(Arrays.asList(valArr));
            AnalyticsEmbed.addWhitelist(whitelist);
        }
    }

    public static void setBlacklist(List<String> blacklist) {
        AnalyticsEmbed.addBlacklist(blacklist);
    }

    // comma separated list
    public static void setBlacklist(String blacklistStr) {
        // Parses the string exactly as the whitelist overload does, then hands the entries to
        // AnalyticsEmbed as a blacklist.
        if (!TextUtils.isEmpty(blacklistStr)) {
            Logger.info("setBlacklist for unity: " + blacklistStr);
            String[] valArr = blacklistStr.split(",");
            List<String> blacklist = new ArrayList<>(Arrays.asList(valArr));
            AnalyticsEmbed.addBlacklist(blacklist);
        }
    }

    /**
     * Stores the pair in the shared EventProperties and logs both key and value at info level.
     */
    public static void setEventProperty(Context context, String key, String value) {
        EventProperties.set(key, value);
        Logger.info("Embed-sdk setEventProperty: key = " + key + ", value = " + value);
    }

    public static void removeEventProperty(Context context, String key) {
        // Removes the key from EventProperties and logs it.
        EventProperties.remove(key);
        Logger.info("Embed-sdk removeEventProperty:key = " + key);
    }
}
