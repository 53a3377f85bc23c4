/*
 * Process-wide holder of the app id. init only stores the id, so getAppId returns null until init
 * has run.
 */
package app.sdk.session;

import android.content.Context;

/**
 * Keeps the app id that every request to the fission servers carries.
 */
public class SessionManager {
    public static SessionManager instance = new SessionManager();
    public String appId;

    public static SessionManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
