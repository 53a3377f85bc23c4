/*
 * Holds one ladder's packet list and converts it to and from JSON text. toJson writes the id, the
 * checksum and each item's id, percent and withdraw_status under the same keys that parse reads,
 * so parse(toJson()) gives back an equal copy. That is how the packet is kept in the cache as a
 * string. parse also accepts a server reply that wraps the packet under "data".
 */
package app.sdk.internal.impl.model;

import com.richox.sdk.mission.bean.StageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A ladder's packet: its id, the checksum of its content on the server, and its items.
 */
public class StageInfo {
    public String id;
    public String checksum;
    public List<StageItem> items = new ArrayList<>();

    public String toJson() {
        try {
            JSONArray array = new JSONArray();
            for (StageItem item : items) {
                array.put(new JSONObject()
                        .put("id", item.getId())
                        .put("percent", item.getPercent())
                        .put("withdraw_status", item.getWithdrawStatus()));
            }
            return new JSONObject().put("id", id).put("checksum", checksum).put("items", array).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads the server's packet reply (the packet under "data") or toJson's text. Null for null or
     * unreadable text.
     */
    public static StageInfo parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(text);
            // The packet is unwrapped only when "data" exists, which lets this one method read
            // both the server reply and the cached text.
            if (object.has("data")) {
                object = object.getJSONObject("data");
            }
            StageInfo info = new StageInfo();
            // id and items are required: if either is missing, JSONException is thrown and the
            // whole parse returns null. A missing checksum reads as "", and a missing percent or
            // withdraw_status reads as 0.
            info.id = object.getString("id");
            info.checksum = object.optString("checksum");
            JSONArray array = object.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                info.items.add(new StageItem(item.getString("id"), item.optDouble("percent", 0),
                        item.optInt("withdraw_status")));
            }
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
