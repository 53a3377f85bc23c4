/*
 * Turns the raw response of a mission submit into a MissionResult for the wrapped callback. A
 * network failure passes its code; code 0 parses the "data" object with MissionResult.parse; any
 * other code passes the server's "msg". A body that cannot be parsed, or parses to null, becomes
 * -1 "Parse info error".
 */
package app.ladder;

import com.richox.sdk.mission.ResultCallback;

import org.json.JSONObject;

import app.sdk.internal.impl.net.ResponseCallback;
import app.sdk.internal.impl.model.MissionResult;

public class MissionSubmitCallback implements ResponseCallback {
    public final ResultCallback<MissionResult> callback;

    public MissionSubmitCallback(LadderStageManager instance, ResultCallback<MissionResult> callback) {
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
                // When "data" is absent, optJSONObject returns null and toString throws, which the
                // catch reports as -1.
                MissionResult missionResult =
                        MissionResult.parse(object.optJSONObject("data").toString());

                if (missionResult != null) {
                    callback.onSuccess(missionResult);
                } else {
                    callback.onFailed(-1, "Parse info error");
                }
            } else {
                callback.onFailed(status, object.optString("msg"));
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
            callback.onFailed(-1, "Parse info error");
        }
    }
}
