/*
 * HTTP calls and request helpers for the fission servers. get and post both go through request,
 * which runs each call on a shared thread pool and reports to a ResponseCallback on that worker
 * thread. The other helpers gather what requests carry: the host from string resources, the cached
 * config host, device fields, and signed headers built by buildHeaders from signParams with
 * RequestBuilder's key.
 */
package app.sdk.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.sdk.internal.impl.net.RequestBuilder;
import app.sdk.internal.impl.net.ResponseCallback;
import app.sdk.session.SessionManager;
import app.sdk.util.LocalCache;

/**
 * HTTP to the fission servers. Requests run on a background thread, and the callback is called
 * there: onSuccess with the body of a 2xx answer, onFail with the status of any other answer or -1
 * when the server could not be reached.
 */
public class NetUtils {
    /**
     * Used for both the connect and the read timeout, so a call may wait about 10 s for each.
     */
    public static final int TIMEOUT_MILLIS = 10000;
    /**
     * A cached pool starts threads as needed, so requests run in parallel and finish in no set
     * order.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void get(String url, String key, ResponseCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        // The GET carries only the "sdk_key" header and no body.
        headers.put("sdk_key", key);
        request("GET", url, null, headers, callback);
    }

    public static void post(String url, String body, HashMap<String, String> headers, ResponseCallback callback) {
        request("POST", url, body, headers, callback);
    }

    /**
     * The request already holds the header it was built with.
     */
    public static void execute(RequestBuilder request, HashMap<String, String> header, ResponseCallback callback) {
        // Only the request's own url, body and headers are sent, always as a POST.
        post(request.url, request.body, request.headers, callback);
    }

    private static void request(final String method, final String url, final String body,
                                final Map<String, String> headers, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                HttpURLConnection connection = null;
                try {
                    // Only IOException is caught, which covers a malformed url, timeouts and read
                    // failures; each gives onFail(-1).
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // A null body leaves output off and sends nothing after the headers.
                    if (body != null) {
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int status = connection.getResponseCode();
                    // Only 2xx counts: 204 / 100 = 2 succeeds, while 304 / 100 = 3 gives
                    // onFail(304). An unreadable status line yields -1, and -1 / 100 = 0, so
                    // onFail(-1).
                    if (status / 100 != 2) {
                        callback.onFail(status);
                        return;
                    }
                    result = read(connection.getInputStream());
                } catch (IOException e) {
                    callback.onFail(-1);
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Called only after finally has disconnected, with the body already read into
                // memory.
                callback.onSuccess(result);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Bytes are collected first and decoded once, so a UTF-8 character split across two
        // 4096-byte reads stays whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Closed here only after the last read succeeds.
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * A string resource by name, or null when there is none.
     */
    public static String getStringRes(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when the app's package has no string of that name.
        return id != 0 ? context.getResources().getString(id) : null;
    }

    /**
     * The fission servers' address, the "rox_fission_url" string resource.
     */
    public static String getHost(Context context) {
        return getStringRes(context, "rox_fission_url");
    }

    /**
     * The scheme and authority of the cached remote config url, or "" when none is cached.
     */
    public static String getConfigHost(Context context) {
        String configUrl = LocalCache.getInstance()
                .getString(context, "rich_ox_config_path", "rich_ox_config_config_url");
        if (TextUtils.isEmpty(configUrl)) {
            return "";
        }
        Uri uri = Uri.parse(configUrl);
        // Path, query and fragment are dropped, leaving the scheme, "://" and the encoded
        // authority, port included.
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    public static HashMap<String, Object> getDeviceInfo(Context context) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("app_id", SessionManager.getInstance().getAppId());
        info.put("device_id", SdkCore.getInstance().getDeviceId());
        info.put("package_name", context.getPackageName());
        try {
            // If the package is not found, the trace is printed and the map has no "app_version".
            info.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        info.put("os", "android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("model", Build.MODEL);
        return info;
    }

    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running list is fetched twice: once to check it and once to scan it.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        // Falls back to the package name when the service or the list is missing, or when no entry
        // matches this pid.
        return context.getPackageName();
    }

    /**
     * The request's parameters with the app id and device id, signed, as headers. The caller's
     * parameters win over the common ones.
     */
    public static HashMap<String, String> buildHeaders(Context context, HashMap<String, Object> params, String configHost) {
        HashMap<String, Object> content = new HashMap<>();
        // The common fields go in first, so putAll lets the caller's parameters replace them.
        content.put("app_id", SessionManager.getInstance().getAppId());
        content.put("device_id", SdkCore.getInstance().getDeviceId());
        content.putAll(params);
        HashMap<String, String> headers = new HashMap<>();
        for (Map.Entry<String, Object> entry : signParams(context, content, RequestBuilder.getKey()).entrySet()) {
            // Every signed value, "ts" and "sign" included, becomes a string header.
            headers.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // Added after signing, so config_host is not covered by the signature.
        if (!TextUtils.isEmpty(configHost)) {
            headers.put("config_host", configHost);
        }
        return headers;
    }

    /**
     * The non-null parameters with a timestamp "ts" and a signature "sign": the SHA-256 hex of
     * "k1=v1&k2=v2&...", sorted by key, followed by the key.
     */
    public static HashMap<String, Object> signParams(Context context, HashMap<String, Object> content, String key) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> entry : content.entrySet()) {
            // Null values are dropped before signing and never appear in the result.
            if (entry.getValue() != null) {
                sorted.put(entry.getKey(), entry.getValue());
            }
        }
        // Any "ts" the caller gave is replaced by the current time in ms.
        sorted.put("ts", String.valueOf(System.currentTimeMillis()));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            // Every pair, the last one too, ends with "&", and the key follows directly.
            // {app_id=a, device_id=d} with ts 123 and key K signs "app_id=a&device_id=d&ts=123&K".
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append(key);
        HashMap<String, Object> signed = new HashMap<>(sorted);
        // A caller-given "sign" is signed as a plain parameter, then replaced here.
        signed.put("sign", sha256(text.toString()));
        return signed;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte: the 32-byte digest gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
