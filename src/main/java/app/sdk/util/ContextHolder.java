/*
 * Keeps the application context, not a passed activity, in a static field that other helpers read.
 */
package app.sdk.util;

import android.content.Context;

/**
 * The application context the SDK was initialised with.
 */
public class ContextHolder {
    public static Context context;

    public static void init(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }
}
