/*
 * Central singleton for the SDK: it keeps the app id, device id, fission uid and callbacks, and
 * sets up session, context, event and optional analytics components in a fixed order. initInner
 * runs that setup once, then fetchConfig pulls remote settings whose event URL and custom services
 * are written to LocalCache and handed to the event reporter. The account methods (register,
 * bindWeChat, registerByWeChat) check their inputs, pick a test or production URL from testMode,
 * and post headers built from a parameter map to response handlers that wrap the caller's
 * RegisterCallback. Device id and fission uid are read lazily from LocalCache and written back by
 * their setters, which all need context to have been set by initialization.
 */
package app.sdk.core;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.richox.sdk.core.EventCallback;
import com.richox.sdk.core.InfoUpdateCallback;
import com.richox.sdk.core.RegisterCallback;
import com.richox.sdk.core.WeChatRegisterCallback;
import com.satori.sdk.io.event.core.openapi.EventIoConfigFactory;
import com.satori.sdk.io.event.core.openapi.EventIoHolder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.internal.impl.util.TextHelper;
import app.sdk.session.SessionManager;
import app.sdk.event.EventManager;
import app.sdk.tracking.EventTracker;
import app.sdk.internal.impl.net.RequestBuilder;
import app.sdk.internal.impl.net.ResponseCallback;
import app.sdk.account.BindResponseHandler;
import app.sdk.account.RegisterResponseHandler;
import app.sdk.account.WeChatRegisterResponseHandler;
import app.sdk.util.ContextHolder;
import app.sdk.util.LocalCache;
import app.sdk.util.Logger;

public class SdkCore {

    public static String tag = "RichOXCore";

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    public static volatile SdkCore instance = null;
    public EventCallback eventCallback;
    public InfoUpdateCallback infoUpdateCallback;
    public WeChatRegisterCallback weChatCallback;
    public String appId;
    public String platform;
    public Context context;
    public boolean initialized;
    public String fissionUid;
    public String deviceId;

    public String extra;

    public boolean testMode;

    /**
     * Shared across every fetchConfig call and never reset in this class, so failed config
     * requests are retried at most three times over the instance's lifetime, not three times per
     * fetch.
     */
    public int retryCount = 0;

    public static SdkCore getInstance() {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to the persisted value only when the in-memory id is null or empty; the cache
     * lookup uses context, so a call before initInner passes a null context to LocalCache.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = LocalCache.getInstance()
                    .getString(context, "rich_ox_fission_path", "rich_ox_fission_device_id");
        }
        return deviceId;
    }


    public final void fetchConfig(final Context context){
        // A config URL saved in LocalCache takes priority; the built-in test or production URL is
        // used only when nothing non-empty is stored.
        String remoteConfigUrl = LocalCache.getInstance()
                .getString(context, "rich_ox_config_path", "rich_ox_config_config_url");
        if(TextUtils.isEmpty(remoteConfigUrl)) {
            if (SdkCore.getInstance().testMode) {
                remoteConfigUrl = "http://203.0.113.10/v1/conf";
            } else {
                remoteConfigUrl = "https://api.sdkconfig.example/v1/conf";
            }
        }
        final String fissionServerUrl = RequestBuilder.buildUrl(remoteConfigUrl, RequestBuilder.getKey(), NetUtils.getDeviceInfo(context));

        // The callback re-enters fetchConfig with the same context, so each retry re-reads the
        // stored URL and rebuilds the signed request.
        NetUtils.get(fissionServerUrl, RequestBuilder.getKey(), new ResponseCallback(){

            @Override
            public void onFail(int code){
                // Example: with three earlier failures retryCount is already 3, so a fourth
                // failure is dropped silently and no callback tells the caller.
                if(retryCount < 3){
                    retryCount++;
                    fetchConfig(context);
                }
            }
            @Override
            public void onSuccess(String result){
                try {
                    Logger.debug(tag, "get rox config success and the result is " + result);
                    JSONObject config = new JSONObject(result);
                    String sdkEventUrl = config.optString("event_url");
                    // An empty or missing event_url leaves both the cached value and the
                    // reporter's current URL unchanged.
                    if(!TextUtils.isEmpty(sdkEventUrl)) {
                        LocalCache.getInstance().putString(context, "rich_ox_config_path", "rich_ox_config_event_url", sdkEventUrl);
                        EventManager.getInstance().eventReporter.setEventUrl(sdkEventUrl);
                    }
                    // When custom_services is absent an empty string is stored instead, so a value
                    // cached by an earlier response does not linger.
                    JSONObject customServices = config.optJSONObject("custom_services");
                    if(customServices != null) {
                        LocalCache.getInstance().putString(context, "rich_ox_config_path", "rich_ox_config_custom_services", customServices.toString());
                    }
                    else{
                        LocalCache.getInstance().putString(context, "rich_ox_config_path", "rich_ox_config_custom_services", "");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String getFissionUid() {
        if (TextUtils.isEmpty(fissionUid)) {
            fissionUid = LocalCache.getInstance()
                    .getString(context, "rich_ox_fission_path", "rich_ox_fission_uid");
        }
        return fissionUid;
    }

    public final void initInner(Context context, String appId) {
        Logger.debug(tag, "begin to init rox inner");
        // Guard that makes repeated calls no-ops; the flag is set only after all setup below has
        // run.
        if (initialized) {
            Logger.debug(tag, "rox has initialized");
            return;
        }
        this.context = context;
        this.appId = appId;
        // A null context or empty app id is only logged; setup continues with the missing values.
        if (this.context == null) {
            Log.e(tag, "Rox init and context is null");
        }
        if (TextUtils.isEmpty(this.appId)) {
            Log.e(tag, "Rox init and TaurusX AppId is null");
        }
        // Session, context holder and event manager are set up before fetchConfig because a
        // successful config response writes the new event URL into EventManager's reporter.
        SessionManager.getInstance().init(this.context, appId);
        ContextHolder.context = this.context;
        ContextHolder.init(ContextHolder.context);
        EventManager.getInstance().init(this.context);

        fetchConfig(context);

        // WebView data of a secondary process needs its own directory
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            try {
                if(!this.context.getPackageName().equals(NetUtils.getProcessName(this.context))) {
                    WebView.setDataDirectorySuffix(NetUtils.getProcessName(this.context));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try{
            // Class.forName throws rather than returning null when the class is absent, so on
            // hosts without that analytics library control lands in the catch and initialization
            // goes on.
            if(Class.forName("com.satori.sdk.io.event.core.openapi.EventIoConfig")!=null){
                // The cast requires getApplicationContext to return an Application; any other
                // result throws and is caught below.
                EventIoHolder
                        .createHolder(EventIoConfigFactory.toBuilder((Application) this.context.getApplicationContext()).build())
                        .fire();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        initialized = true;
        // Tracked after the flag is set, so the init event is recorded only once per instance.
        EventTracker.track(1000, "ox_sdk_init", "", null);
    }

    /**
     * The ids are assigned to the fields only, not persisted, and they overwrite the fields even
     * when initInner then returns early because initialization already ran.
     */
    public void initialize(Context context, String appId, String fissionUid, String deviceId) {
        Log.d("rox", "rox begin to init");
        this.fissionUid = fissionUid;
        this.deviceId = deviceId;
        initInner(context, appId);
    }

    /**
     * Each setter replaces any previously registered callback; only one of each kind is held.
     */
    public void setInfoUpdateCallback(InfoUpdateCallback callback) {
        Log.d("rox", "rox register info update callback");
        this.infoUpdateCallback = callback;
    }

    public void setEventCallback(EventCallback callback) {
        Log.d("rox", "rox register event callback");
        this.eventCallback = callback;
    }

    public void setWeChatRegisterCallback(WeChatRegisterCallback callback) {
        Log.d("rox", "rox register WeChat callback");
        this.weChatCallback = callback;
    }


    /**
     * Any exception during URL or header building or posting is reported to the callback as a
     * failure instead of being thrown to the caller.
     */
    public void register(Context context, String deviceId, final RegisterCallback callback) {
        try {
            // Hosts are resolved before parameter checks, so an exception here also ends in
            // onFailed.
            String host = NetUtils.getHost(context);
            String configHost = NetUtils.getConfigHost(context);

            if (TextUtils.isEmpty(deviceId)) {
                callback.onFailed("Some params is empty");
                return;
            }

            // The new device id is persisted before the request is sent, so it stays stored even
            // when registration later fails.
            getInstance().setDeviceId(deviceId);
            String url = "";
            if(getInstance().testMode){
                url = "http://api_test.login.example/app_login/api/v1/register";
            }
            else {
                url = host + "/app_login/api/v1/register";
            }
            HashMap<String, Object> params = new HashMap<>();
            // Sent as a string of epoch milliseconds, e.g. 1700000000000 becomes "1700000000000".
            params.put("installed_ts", System.currentTimeMillis() + "");
            // Parameters travel inside the headers built with configHost; the body argument is
            // null.
            NetUtils.post(url, null, NetUtils.buildHeaders(context, params, configHost),
                    new RegisterResponseHandler(callback));

        } catch (Exception e) {

            e.printStackTrace();
            callback.onFailed("have some crash");
        }
    }

    /**
     * Binds the current user to a code; unlike the register methods it leaves the stored device id
     * as it is.
     */
    public void bindWeChat(Context context, String appId, String bindCode,
                           final RegisterCallback callback) {
        try {
            String host = NetUtils.getHost(context);
            String configHost = NetUtils.getConfigHost(context);


            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(bindCode)) {
                callback.onFailed("Some params is empty");
                return;
            }

            String url = "";
            if(getInstance().testMode){
                url = "http://api_test.login.example/app_login/api/v1/bind";
            }
            else{
                url = host + "/app_login/api/v1/bind";
            }

            HashMap<String, Object> params = new HashMap<>();

            params.put("app_id", appId);
            // Taken from getFissionUid, so it is the in-memory uid or, if that is empty, the
            // cached one, which can still be null before any uid has been stored.
            params.put("user_id", getInstance().getFissionUid());
            params.put("bind_code", bindCode);
            params.put("bind_type", "wechat");

            NetUtils.post(url, null, NetUtils.buildHeaders(context, params, configHost),
                    new BindResponseHandler(callback));

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed("have some crash");
        }
    }

    /**
     * Needs all three inputs non-empty; the device id is persisted, while only app id and bind
     * code go into the parameter map.
     */
    public void registerByWeChat(Context context, String appId, String bindCode,
                                 String deviceId, final RegisterCallback callback) {
        try {
            String host = NetUtils.getHost(context);
            String configHost = NetUtils.getConfigHost(context);

            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(bindCode)
                    || TextUtils.isEmpty(deviceId)) {
                callback.onFailed("Some params is empty");
                return;
            }
            getInstance().setDeviceId(deviceId);

            String url = "";
            if(getInstance().testMode){
                url = "http://api_test.login.example/app_login/api/v1/register_by_wechat";
            }
            else {
                url = host + "/app_login/api/v1/register_by_wechat";
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("app_id", appId);
            params.put("bind_code", bindCode);

            NetUtils.post(url, null, NetUtils.buildHeaders(context, params, configHost),
                    new WeChatRegisterResponseHandler(callback));
        } catch (Exception e) {

            e.printStackTrace();
            callback.onFailed("have some crash");
        }
    }

    /**
     * Read at request time by fetchConfig and the account methods, so it should be set before
     * initialization for the config fetch to use the test URL.
     */
    public void setTestMode(boolean enable){
        Log.d("rox", "rox set test mode : " + enable);
        testMode = enable;
    }

    public void setFissionPlatform(String platform) {
        Log.d("rox", "rox set fission platform : " + platform);
        this.platform = platform;
    }

    /**
     * Updates memory and persistent storage together; context must already be set by
     * initialization for the write to reach LocalCache.
     */
    public void setFissionUid(String fissionUid) {
        this.fissionUid = fissionUid;

        LocalCache.getInstance()
                .putString(context, "rich_ox_fission_path", "rich_ox_fission_uid", fissionUid);
    }

    /**
     * Same write-through as setFissionUid, so a later getDeviceId returns this value without
     * reading the cache.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        LocalCache.getInstance()
                .putString(context, "rich_ox_fission_path", "rich_ox_fission_device_id", deviceId);
    }

    /**
     * Reports true only after initInner has finished every setup step.
     */
    public boolean isInitialized() {
        Log.d("rox",  TextHelper.startBuilder("get rox init status : ").append(initialized).toString());
        return initialized;
    }
}
