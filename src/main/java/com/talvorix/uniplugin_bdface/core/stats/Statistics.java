/*
 * Holds one static, process-wide statistics map; add overwrites the value under an existing key
 * and clear empties the map.
 */
package com.talvorix.uniplugin_bdface.core.stats;

import java.util.HashMap;
import java.util.Map;

/** 本次检测的统计信息 */
public class Statistics {

    private static final Map<String, Object> data = new HashMap<>();

    public static void clear() {
        data.clear();
    }

    public static void add(String key, Object value) {
        data.put(key, value);
    }
}
