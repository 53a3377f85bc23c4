/*
 * Filters an analytics event and fans it out to several reporting backends. sendEvent is the entry
 * point: it drops blacklisted events (when Config enables the blacklist) and events EventFilter
 * rejects, merges EventProperties values into the data, and sends to GoEventLib and EventIO. It
 * then applies an install-age expiry check and the whitelist before sending to AppsFlyer, Umeng,
 * Facebook and Firebase as their Config flags allow. The three static lists are shared, mutable
 * state read on every call and extended through addBlacklist and addWhitelist. Every backend
 * except EventIO is reached by reflection, and those senders log failures instead of throwing.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.satori.sdk.io.event.core.openapi.EventIoHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe Analytics上报嵌入
 */
public class AnalyticsEmbed {
    /**
     * Analytics上报事件黑名单，开启黑名单时黑名单内的事件均不上报
     */
    public static List<String> blacklist = new ArrayList<>();

    /**
     * Analytics上报事件白名单，开启白名单时不在白名单及长期事件列表中的事件均不上报
     */
    public static List<String> whitelist = new ArrayList<>();

    /**
     * Analytics长期保底的事件列表
     */
    public static List<String> longTermEvents = new ArrayList<>();

    static {
        // contains matches exact strings, so spelling variants such as the two day-one retention
        // names each need their own entry; these 33 names pass the whitelist check without any
        // addWhitelist call.
        whitelist.add("first_get_coin");
        whitelist.add("day1_retention");
        whitelist.add("Day1 Retention");
        whitelist.add("day1_remain");
        whitelist.add("day2_remain");
        whitelist.add("day3_remain");
        whitelist.add("day4_remain");
        whitelist.add("day5_remain");
        whitelist.add("day6_remain");
        whitelist.add("day7_remain");
        whitelist.add("day8_remain");
        whitelist.add("day9_remain");
        whitelist.add("day10_remain");
        whitelist.add("day11_remain");
        whitelist.add("day12_remain");
        whitelist.add("day13_remain");
        whitelist.add("day14_remain");
        whitelist.add("day15_remain");
        whitelist.add("day16_remain");
        whitelist.add("day17_remain");
        whitelist.add("day18_remain");
        whitelist.add("day19_remain");
        whitelist.add("day20_remain");
        whitelist.add("day21_remain");
        whitelist.add("day22_remain");
        whitelist.add("day23_remain");
        whitelist.add("day24_remain");
        whitelist.add("day25_remain");
        whitelist.add("day26_remain");
        whitelist.add("day27_remain");
        whitelist.add("day28_remain");
        whitelist.add("day29_remain");
        whitelist.add("day30_remain");
    }

    /**
     * 发送AppsFlyer事件
     *
     * @param context   上下文
     * @param eventName 事件名称
     * @param eventData 事件参数
     */
    public static void sendAppsFlyerEvent(Context context, String eventName, Map<String, String> eventData) {
        Logger.info("EmbedImpl sendAppsFlyerEvent Analytics:" + eventName);
        // Only entries whose key and value are both non-empty are copied, so {a:"1", b:"", c:null}
        // sends just {a:"1"}; the caller's map is not modified here.
        Map<String, Object> appsMap = new HashMap<>();
        if (eventData != null && !eventData.isEmpty()) {
            for (Map.Entry<String, String> entry : eventData.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    Logger.info(entry.getKey() + ": " + entry.getValue());
                    appsMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        String error = null;
        try {
            // The SDK is looked up by name at runtime, so when it is absent from the classpath
            // Class.forName throws and the catch below turns that into a log line instead of
            // propagating it.
            Class<?> classz = Class.forName("com.appsflyer.AppsFlyerLib");

            Method method = classz.getMethod("getInstance");
            Object obj = method.invoke(null);

            // getMethod needs an exact public signature of (Context, String, Map); a different
            // signature throws NoSuchMethodException, which is handled the same way.
            method = classz.getMethod("trackEvent", Context.class, String.class, Map.class);
            method.invoke(obj, context, eventName, appsMap);
        } catch (Exception e) {
            error = String.valueOf(e);
        } catch (Error e) {
            error = String.valueOf(e);
        }

        // error stays null on success, so only a failure is logged.
        if (!TextUtils.isEmpty(error)) {
            Logger.error("EmbedImpl sendAppsFlyerEvent" + " error : " + error);
        }
    }

    /**
     * 发送渠道回传事件
     *
     * @param context   上下文
     * @param eventName 事件名称
     * @param eventData 事件参数
     */
    public static void sendEvent(Context context, String eventName, Map<String, String> eventData) {
        // Analytics上报黑名单类事件过滤
        if (Config.blackListEnabled && blacklist != null && blacklist.contains(eventName)) {
            Logger.info("stop send event [" + eventName + "]: cause event is in blacklist!");
            return;
        }
        // Analytics上报过滤
        if (EventFilter.shouldFilter(eventName)) {
            return;
        }
        // A null map is replaced so properties can be merged; a non-null map is filled in place,
        // so the caller's own map keeps the added properties after this returns.
        if (eventData == null) {
            eventData = new HashMap<>();
        }
        Map<String, Object> map;
        // Any Exception from getProperties or the merge is swallowed, so the event is still sent
        // with whatever was merged before the failure.
        try {
            map = EventProperties.getProperties();
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // Common properties only fill keys the caller did not set and are stored as
                    // toString text: caller {level:"3"} with properties {level:5, uid:7} becomes
                    // {level:"3", uid:"7"}. Null values and empty keys are skipped.
                    if (entry != null && !TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null
                            && !eventData.containsKey(entry.getKey())) {
                        Logger.info("EventProperty-->" + entry.getKey() + ": " + entry.getValue().toString());
                        eventData.put(entry.getKey(), entry.getValue().toString());
                    }
                }
            }
        } catch (Exception e) {
            // 公共属性获取失败时忽略，继续上报
        }
        // GoEventLib 上报
        sendGoEventLib(context, eventName, eventData);
        // EventIO 上报
        sendEventIO(eventName, eventData);
        // Analytics上报有效期类事件过滤：长期上报事件使用单独的有效期
        long now = System.currentTimeMillis();
        // GoEventLib and EventIO were already sent above, so the expiry and whitelist checks below
        // gate only AppsFlyer, Umeng, Facebook and Firebase; members of longTermEvents use the
        // separate long-term window.
        long expire = Config.getExpireSeconds();
        if (longTermEvents.contains(eventName)) {
            expire = Config.getLongTermExpireSeconds();
        }
        // (now - firstInstallTimestamp) / 1000 is long division, so seconds are truncated before
        // Math.round: 90,900 ms since install gives 90, and the event stops only if 90 > expire,
        // so an age equal to expire still passes.
        if (Math.round((now - Config.firstInstallTimestamp) / 1000) > expire) {
            Logger.info("stop send event [" + eventName + "]: cause event is expired!");
            return;
        }
        // Analytics上报白名单类事件过滤
        if (Config.whiteListEnabled && whitelist != null && !whitelist.contains(eventName)) {
            // With the whitelist on, an event outside it still passes when longTermEvents contains
            // it.
            if (longTermEvents != null && !longTermEvents.contains(eventName)) {
                Logger.info("stop send event [" + eventName + "]: cause event is not in whitelist!");
                return;
            }
        }
        // AppsFlyer Analytics上报
        if (Config.appsFlyerEnabled) {
            // The four flags are checked independently, so any combination of backends receives
            // the same eventData, in this order.
            sendAppsFlyerEvent(context, eventName, eventData);
        }
        // Umeng Analytics上报
        if (Config.umengEnabled) {
            sendUmengEvent(context, eventName, eventData);
        }
        // Facebook Analytics上报
        if (Config.facebookEnabled) {
            sendFacebookEvent(context, eventName, eventData);
        }
        // FireBase Analytics上报
        if (Config.fireBaseEnabled) {
            sendFireBaseEvent(context, eventName, eventData);
        }
    }

    /**
     * 发送EventIO事件
     *
     * @param eventName 事件名称
     * @param eventData 事件参数
     */
    public static void sendEventIO(String eventName, Map<String, String> eventData) {
        Logger.info("EmbedImpl sendEventIO Analytics:" + eventName);
        Map<String, String> eventMap = new HashMap<>();
        if (eventData != null && !eventData.isEmpty()) {
            for (Map.Entry<String, String> entry : eventData.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    Logger.info(entry.getKey() + ": " + entry.getValue());
                    eventMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // EventIoHolder is called directly with no try/catch here, so unlike the reflective
        // senders any exception it throws reaches sendEvent's caller and the later backends are
        // not reached.
        EventIoHolder.getHolder().trackEvent(eventName, eventMap);
    }

    /**
     * 发送Facebook事件
     *
     * @param context   上下文
     * @param eventName 事件名称
     * @param eventData 事件参数
     */
    public static void sendFacebookEvent(Context context, String eventName, Map<String, String> eventData) {
        Logger.info("EmbedImpl sendFacebookEvent Analytics:" + eventName);
        Object loggerObj = null;
        String error = null;
        try {
            Class<?> classz = Class.forName("com.facebook.appevents.AppEventsLogger");

            Method method = classz.getMethod("newLogger", Context.class);
            // The logger comes from the static factory newLogger(Context), invoked with a null
            // receiver; a failure is logged under initFacebook and leaves loggerObj null.
            loggerObj = method.invoke(null, context);
        } catch (Exception e) {
            error = String.valueOf(e);
        } catch (Error e) {
            error = String.valueOf(e);
        }

        if (!TextUtils.isEmpty(error)) {
            Logger.error("EmbedImpl" + " initFacebook" + " error : " + error);
        }
        // Returning here skips the bundle and logEvent whenever no logger was obtained, including
        // when the factory itself returned null.
        if (loggerObj == null) {
            return;
        }

        // Facebook receives a Bundle rather than a Map; only non-empty keys and values are copied,
        // as string extras.
        Bundle bundle = new Bundle();
        if (eventData != null && !eventData.isEmpty()) {
            for (Map.Entry<String, String> entry : eventData.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
        }

        String error2 = null;
        try {
            // logEvent(String, Bundle) is resolved on the same class and invoked on the logger
            // instance obtained above.
            Method method = Class.forName("com.facebook.appevents.AppEventsLogger").getMethod("logEvent", String.class, Bundle.class);
            method.invoke(loggerObj, eventName, bundle);
        } catch (Exception e2) {
            error2 = String.valueOf(e2);
        } catch (Error e2) {
            error2 = String.valueOf(e2);
        }

        if (!TextUtils.isEmpty(error2)) {
            Logger.error("EmbedImpl sendFacebookEvent" + " error : " + error2);
        }
    }

    /**
     * 发送FireBase事件
     *
     * @param context   上下文
     * @param eventName 事件名称
     * @param eventData 事件参数
     */
    public static void sendFireBaseEvent(Context context, String eventName, Map<String, String> eventData) {
        Logger.info("EmbedImpl sendFireBaseEvent Analytics:" + eventName);
        // The Bundle is built before the SDK lookup, so it is filled even when the lookup then
        // fails.
        Bundle bundle = new Bundle();
        if (eventData != null && !eventData.isEmpty()) {
            for (Map.Entry<String, String> entry : eventData.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
        }

        String error = null;
        try {
            Class<?> classz = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");

            // getInstance(Context) returns the instance on which logEvent(String, Bundle) is then
            // invoked; a failure at any step skips the rest and is logged.
            Method method = classz.getMethod("getInstance", Context.class);
            Object obj = method.invoke(null, context);

            method = classz.getMethod("logEvent", String.class, Bundle.class);
            method.invoke(obj, eventName, bundle);
        } catch (Exception e) {
            error = String.valueOf(e);
        } catch (Error e) {
            error = String.valueOf(e);
        }

        if (!TextUtils.isEmpty(error)) {
            Logger.error("EmbedImpl sendFireBaseEvent" + " error : " + error);
        }
    }

    /**
     * 发送GoEventLib事件
     *
     * @param context   上下文
     * @param eventName 事件名称
     * @param eventData 事件参数
     */
    public static void sendGoEventLib(Context context, String eventName, Map<String, String> eventData) {
        Logger.info("EmbedImpl sendGoEventLib Analytics:" + eventName);
        Map<String, String> eventMap = new HashMap<>();
        if (eventData != null && !eventData.isEmpty()) {
            for (Map.Entry<String, String> entry : eventData.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    Logger.info(entry.getKey() + ": " + entry.getValue());
                    eventMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        String error = null;
        try {
            // Same pattern as AppsFlyer: a no-argument getInstance, then trackEvent(Context,
            // String, Map) on that instance with the filtered map.
            Class<?> classz = Class.forName("com.headspring.goevent.GoEventLib");

            Method method = classz.getMethod("getInstance");
            Object obj = method.invoke(null);

            method = classz.getMethod("trackEvent", Context.class, String.class, Map.class);
            method.invoke(obj, context, eventName, eventMap);
        } catch (Exception e) {
            error = String.valueOf(e);
        } catch (Error e) {
            error = String.valueOf(e);
        }

        if (!TextUtils.isEmpty(error)) {
            Logger.error("EmbedImpl sendGoEventLib" + " error : " + error);
        }
    }

    /**
     * 发送Umeng事件
     *
     * @param context   上下文
     * @param eventName 事件名称
     * @param eventData 事件参数
     */
    public static void sendUmengEvent(Context context, String eventName, Map<String, String> eventData) {
        Logger.info("EmbedImpl sendUmengEvent Analytics:" + eventName);
        Map<String, String> umengMap = new HashMap<>();
        if (eventData != null && !eventData.isEmpty()) {
            for (Map.Entry<String, String> entry : eventData.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    umengMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        String error = null;
        try {
            Class<?> classz = Class.forName("com.umeng.analytics.MobclickAgent");

            // getDeclaredMethod finds onEvent only if MobclickAgent itself declares it, and
            // invoking with a null receiver works only for a static method; otherwise the
            // exception is logged.
            Method method = classz.getDeclaredMethod("onEvent", Context.class, String.class, Map.class);
            method.invoke(null, context, eventName, umengMap);
        } catch (Exception e) {
            error = String.valueOf(e);
        } catch (Error e) {
            error = String.valueOf(e);
        }

        if (!TextUtils.isEmpty(error)) {
            Logger.error("EmbedImpl sendUmengEvent" + " error : " + error);
        }
    }

    /**
     * 外部接口增加AnalyticsEmbed黑名单事件
     *
     * @param blacklist 黑名单事件列表
     */
    public static void addBlacklist(List<String> blacklist) {
        // A null list is recreated before appending; entries are added as given, duplicates
        // included, and contains still matches them.
        if (AnalyticsEmbed.blacklist == null) {
            AnalyticsEmbed.blacklist = new ArrayList<>();
        }
        if (blacklist != null) {
            AnalyticsEmbed.blacklist.addAll(blacklist);
        }
    }

    /**
     * 外部接口增加AnalyticsEmbed白名单事件
     *
     * @param whitelist 白名单事件列表
     */
    public static void addWhitelist(List<String> whitelist) {
        if (AnalyticsEmbed.whitelist == null) {
            AnalyticsEmbed.whitelist = new ArrayList<>();
        }
        // longTermEvents is recreated when null but never added to here; the given names go only
        // into whitelist.
        if (AnalyticsEmbed.longTermEvents == null) {
            AnalyticsEmbed.longTermEvents = new ArrayList<>();
        }
        if (whitelist != null) {
            AnalyticsEmbed.whitelist.addAll(whitelist);
        }
    }
}
