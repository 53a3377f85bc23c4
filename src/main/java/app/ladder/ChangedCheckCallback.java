/*
 * Turns the response of the ladder packet check into a yes/no answer for the wrapped callback. A
 * network failure passes its code, code 0 yields the "changed" flag, and any other code passes the
 * server's "msg".
 */
package app.ladder;

import com.richox.sdk.mission.ResultCallback;

import org.json.JSONObject;

import app.sdk.internal.impl.net.ResponseCallback;

public class ChangedCheckCallback implements ResponseCallback {
    public final ResultCallback<Boolean> callback;

    public ChangedCheckCallback(LadderStageManager instance, ResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public void onFail(int code) {
        callback.onFailed(code, "Network err");
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // A body without "code" reads as 0 and counts as success; a missing "changed" then
            // reads as false.
            int status = object.optInt("code");
            if (status == 0) {
                boolean changed = object.optBoolean("changed");

                callback.onSuccess(changed);
            } else {
                callback.onFailed(status, object.optString("msg"));
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
            callback.onFailed(-1, "Parse info error");
        }
    }
}
