// Stand-in for the privacy-policy dialog library: a plain dialog with agree and disagree buttons.
// Agreeing is remembered, so TGCenter.isUserAgreePolicy is true on later launches.
package lib.privacy.policy.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class PolicyDialog {
    public static final String PREFS = "privacy_policy";
    public static final String KEY_AGREED = "agreed";

    private final AlertDialog dialog;

    private PolicyDialog(final Activity activity, final PolicyListener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("请阅读并同意用户协议与隐私政策后使用本应用。")
                .setCancelable(false)
                .setPositiveButton("同意", (d, which) -> {
                    activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                            .edit().putBoolean(KEY_AGREED, true).apply();
                    if (listener != null) {
                        listener.onAgree();
                    }
                })
                .setNegativeButton("不同意", (d, which) -> {
                    if (listener != null) {
                        listener.onDisagree();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private PolicyListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setListener(PolicyListener listener) {
            this.listener = listener;
            return this;
        }

        public PolicyDialog build() {
            return new PolicyDialog(activity, listener);
        }
    }
}
