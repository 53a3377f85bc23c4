/*
 * Stores and reads strings through one shared instance, using one private SharedPreferences file
 * per path.
 */
package app.sdk.util;

import android.content.Context;

/**
 * Cached strings: each path is a SharedPreferences file. A missing value reads as "".
 */
public class LocalCache {
    public static LocalCache instance = new LocalCache();

    public static LocalCache getInstance() {
        return instance;
    }

    public String getString(Context context, String path, String key) {
        return context.getSharedPreferences(path, Context.MODE_PRIVATE).getString(key, "");
    }

    public void putString(Context context, String path, String key, String value) {
        // apply updates memory at once and writes to disk later, so a read made right after this
        // call already sees the new value.
        context.getSharedPreferences(path, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
