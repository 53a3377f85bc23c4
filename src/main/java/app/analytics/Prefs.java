/*
 * Wraps one private SharedPreferences file, looked up afresh through EmbedSDK's context on each
 * call, so that context must exist before any read or write.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import we.studio.embed.EmbedSDK;

/**
 * The embed SDK's stored values, in the SharedPreferences of the context EmbedSDK was started with.
 */
public class Prefs {
    public static final String NAME = "embed_sdk";

    private static SharedPreferences preferences() {
        return EmbedSDK.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value as it was put (a Long stays a Long), or defaultValue when there is none.
     */
    public static Object get(String key, Object defaultValue) {
        // getAll returns each value with the type it was written with, so a stored Long can be
        // cast back.
        Object value = preferences().getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        // Only Boolean and Long keep their type; anything else, Integer included, is stored as a
        // string. put("n", 5) then get("n", 0L) returns "5", not a Long.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply changes the in-memory values at once and writes to disk in the background.
        editor.apply();
    }
}
