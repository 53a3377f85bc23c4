/*
 * Maps the tracker's numeric ids, given as strings, to readable network and ad type names. Two
 * fixed tables are filled once at class load, and lookups never change them.
 */
package app.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Names for the ad tracker's numeric network and ad type ids. An unknown id is its own name.
 */
public class AdLabels {
    private static final Map<String, String> networks = new HashMap<>();
    private static final Map<String, String> adTypes = new HashMap<>();

    static {
        networks.put("1", "pangle");
        networks.put("2", "gdt");
        networks.put("3", "kuaishou");
        networks.put("4", "baidu");
        networks.put("5", "mintegral");
        networks.put("6", "sigmob");

        adTypes.put("1", "banner");
        adTypes.put("2", "interstitial");
        adTypes.put("3", "native");
        adTypes.put("4", "reward_video");
        adTypes.put("5", "splash");
        adTypes.put("6", "feed_list");
    }

    public static String networkName(String id) {
        String name = networks.get(id);
        // Unknown ids pass through: "4" gives "baidu", "9" gives "9", and a null id gives null.
        return name != null ? name : id;
    }

    public static String adTypeName(String id) {
        String name = adTypes.get(id);
        return name != null ? name : id;
    }
}
