// Stand-in for the Cocos2d-x JS bridge: there is no JS engine here, so the script text is logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    public static int evalString(String script) {
        Log.i(TAG, script);
        return 1;
    }
}
