/*
 * Keeps a static flag that init sets once; the context goes unused.
 */
package org.cocos2dx.javascript;

import android.content.Context;

public class KsManager {
    public static boolean sInit;

    public static void init(Context context) {
        if (!sInit) {
            sInit = true;
        }
    }
}
