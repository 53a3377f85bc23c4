/*
 * Parses the server's registration reply and reports the outcome to a RegisterCallback. Subclasses
 * change what happens to the returned user id by overriding onUserId.
 */
package app.sdk.account;

import com.richox.sdk.core.RegisterCallback;

import org.json.JSONObject;

import app.sdk.core.SdkCore;
import app.sdk.internal.impl.net.ResponseCallback;

/**
 * On code 0 the user id the server made is stored as the fission uid and handed to the caller.
 * Any other code passes the server's "msg" on.
 */
public class RegisterResponseHandler implements ResponseCallback {
    public final RegisterCallback callback;

    public RegisterResponseHandler(RegisterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFail(int e) {
        // The status or -1 passed in is not forwarded; every transport failure reads as "Network
        // err".
        callback.onFailed("Network err");
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // optInt gives 0 when "code" is missing. Such a reply is taken as success, then fails
            // on "data" and ends in "Parse info error".
            int status = object.optInt("code");
            if (status == 0) {
                onUserId(object.getJSONObject("data").getString("user_id"));
            } else {
                callback.onFailed(object.optString("msg"));
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            callback.onFailed("Parse info error");
        }
    }

    public void onUserId(String userId) {
        SdkCore.getInstance().setFissionUid(userId);
        callback.onSuccess(userId);
    }
}
