/*
 * Stand-in for the platform (kd.bos): the base-data control cache, by type and key.
 */
package kd.bos.basedata.cache;

import java.util.HashMap;
import java.util.Map;

public class BaseDataCtrlCacheMrg {

    static final Map<String, Map<String, Object>> CACHE = new HashMap<>();

    public static String getType4BaseDataFilter() {
        return "basedatafilter";
    }

    public static void clearCache(String type, String key) {
        CACHE.getOrDefault(type, new HashMap<>()).remove(key);
    }
}
