/*
 * Holds the WeChat app ID and app secret as mutable static strings.
 */
package org.cocos2dx.javascript.utils;

public class SocialUtil {

    public static String WECHAT_ID = "YOUR_WECHAT_APP_ID";
    public static String APP_SECRET = "YOUR_APP_SECRET";

}
