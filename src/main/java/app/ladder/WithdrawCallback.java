/*
 * Reduces the withdraw response to success or failure for the wrapped callback. Code 0, or a body
 * without "code", reports success with an empty string; any other code passes the server's "msg";
 * network failures pass their code; and unparseable bodies report -1.
 */
package app.ladder;

import com.richox.sdk.mission.ResultCallback;

import org.json.JSONObject;

import app.sdk.internal.impl.net.ResponseCallback;

public class WithdrawCallback implements ResponseCallback {
    public final ResultCallback<String> callback;

    public WithdrawCallback(LadderStageManager instance, ResultCallback<String> callback) {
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
            int status = object.optInt("code");
            if (status == 0) {
                callback.onSuccess("");
            } else {
                callback.onFailed(status, object.optString("msg"));
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            callback.onFailed(-1, "Parse info error");
        }
    }
}
