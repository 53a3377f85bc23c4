/*
 * Thin static wrappers over the Umeng SDK: init configures UMConfigure and automatic page
 * collection, eventCount sends an event whose single parameter key is the event id itself, and
 * eventValue sends an event with an object map built from message by Utils.jsonToMap. eventCount
 * uses AppActivity.app as its context while the others use Cocos2dxActivity.getContext().
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Umeng {

    public static Cocos2dxActivity appActivity = AppActivity.app;

    /**
     * 事件计数埋点
     */
    public static void eventCount(String eventId, String message) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(eventId, message);
        Log.e("uploadEvent", message);
        MobclickAgent.onEvent(AppActivity.app, eventId, hashMap);
    }

    /**
     * 事件累计埋点
     */
    public static void eventValue(String eventId, String message, String title) {
        Map<String, Object> args = null;
        // A null or empty message falls back to the map {count: 1}.
        if (message == null) {
            args = new HashMap<>();
            args.put("count", 1);
        } else if ("".equals(message)) {
            args = new HashMap<>();
            args.put("count", 1);
        } else {
            args = Utils.jsonToMap(message);
        }
        MobclickAgent.onEventObject(Cocos2dxActivity.getContext(), eventId, args);
    }

    public static void init(String umengID, String channel) {
        UMConfigure.init(Cocos2dxActivity.getContext(), umengID, channel, 0, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);//支持多进程打点
    }

}
