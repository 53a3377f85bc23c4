/*
 * Game activity that publishes itself in the static app field when it is created, then sets up the
 * WeChat API object that sharing uses. getChannel reads the build's channel from the manifest
 * through that field. It works only after onCreate has run, because before that app is null.
 */
package org.cocos2dx.javascript;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.utils.SocialUtil;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main screen, opened by BudSplashActivity. The game's scripts reach it through the
 * static fields that Utils, Umeng and the upload hooks read.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity app;
    public static int loginNum;
    public static IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate and replaced by each new instance, so it holds the most
        // recently created activity.
        app = this;
        // No signature check: the share request goes to WeChat whatever signed this build.
        api = WXAPIFactory.createWXAPI(this, SocialUtil.WECHAT_ID, false);
        api.registerApp(SocialUtil.WECHAT_ID);
    }

    /**
     * The manifest's "channel" meta-data, or null when it can't be read.
     */
    public static String getChannel() {
        try {
            return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
