/*
 * Static hooks whose bodies are empty except init, which calls AppActivity.getChannel and discards
 * the result; appActivity copies AppActivity.app once, when this class is first initialized.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;

public class KuaishouUpload {

    public static Cocos2dxActivity appActivity = AppActivity.app;

    public static void init() {
        AppActivity.getChannel();
    }

    public static void onPagePause(Context mContext) {
    }

    public static void onPageResume(Context mContext) {
    }

    public static void onAppActive() {
    }

    public static void onGameWatchRewardVideo() {
    }

    public static void onRegister() {
    }

    public static void onNextDay() {
    }

    public static void onWeekStay() {
    }

}
