/*
 * Static hooks: init calls AppActivity.getChannel and ignores the result, getOAID returns an empty
 * string, and the other methods do nothing.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxActivity;

public class OceanEngineAPI {

    public static Cocos2dxActivity appActivity = AppActivity.app;

    public static void init() {
        AppActivity.getChannel();
    }

    public static void setOaid() {
    }

    public static String getOAID() {
        return "";
    }

    public static void uploadLogin() {
    }

    public static void uploadRegister() {
    }
}
