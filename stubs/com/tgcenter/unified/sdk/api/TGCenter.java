// Stand-in for the TGCenter SDK hub (ads and partner SDKs are not rebuilt): it reads the policy
// consent that the privacy dialog stores and logs its init.
package com.tgcenter.unified.sdk.api;

import android.content.Context;
import android.util.Log;

import lib.privacy.policy.dialog.PolicyDialog;

public class TGCenter {
    public static final String TAG = "TGCenter";

    public static boolean isUserAgreePolicy(Context context) {
        return context.getSharedPreferences(PolicyDialog.PREFS, Context.MODE_PRIVATE)
                .getBoolean(PolicyDialog.KEY_AGREED, false);
    }

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init channel " + config.getChannel());
    }
}
