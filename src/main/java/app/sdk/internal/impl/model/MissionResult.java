/*
 * Holds the percent read from a mission submission reply.
 */
package app.sdk.internal.impl.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A submitted mission's result: the packet's new percent.
 */
public class MissionResult {
    public double percent;

    /**
     * Reads the "data" object of the server's reply; null when it has no percent.
     */
    public static MissionResult parse(String data) {
        try {
            MissionResult result = new MissionResult();
            // getDouble also accepts a number sent as a numeric string. A missing key, a
            // non-numeric value or text that is not JSON all end in null.
            result.percent = new JSONObject(data).getDouble("percent");
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
