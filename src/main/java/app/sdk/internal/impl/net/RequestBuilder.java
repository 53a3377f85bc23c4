/*
 * Builds request descriptions for the fission servers. buildUrl signs the parameters through
 * NetUtils.signParams and appends them to a GET url. build makes a POST description whose body is
 * the given parameters as a JSON object and whose headers always declare JSON. Both read
 * ContextHolder.context, so ContextHolder.init must run first.
 */
package app.sdk.internal.impl.net;

import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.sdk.core.NetUtils;
import app.sdk.util.ContextHolder;

/**
 * Builds the requests to the fission servers: a signed GET url, or a POST whose body is the
 * signed parameters as JSON.
 */
public class RequestBuilder {
    public final String url;
    public final HashMap<String, String> headers;
    public final String body;

    private RequestBuilder(String url, HashMap<String, String> headers, String body) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    /**
     * The app's signing key, the "rox_fission_key" string resource.
     */
    public static String getKey() {
        return NetUtils.getStringRes(ContextHolder.context, "rox_fission_key");
    }

    public static String buildUrl(String url, String key, HashMap<String, Object> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Each signed value is written with String.valueOf and encoded by Uri.Builder, so a null
        // value appears as the text null.
        for (Map.Entry<String, Object> entry : NetUtils.signParams(ContextHolder.context, params, key).entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().toString();
    }

    public static RequestBuilder build(String url, HashMap<String, String> header, HashMap<String, Object> params) {
        // Copying into a new map leaves the caller's header map unchanged. Content-Type is put
        // last, so it replaces any caller value under that exact key.
        HashMap<String, String> headers = new HashMap<>();
        if (header != null) {
            headers.putAll(header);
        }
        headers.put("Content-Type", "application/json; charset=utf-8");
        return new RequestBuilder(url, headers, new JSONObject(params).toString());
    }
}
