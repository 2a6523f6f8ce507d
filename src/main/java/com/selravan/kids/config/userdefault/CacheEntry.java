package com.selravan.kids.config.userdefault;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects already read back from the preference JSON, kept in memory by preference name and key
 * so that repeated reads don't parse again. The main screens clear it when they close.
 */
public class CacheEntry {
    private static final Map<String, Object> CACHE = new HashMap<>();

    static synchronized Object get(String spName, String key) {
        return CACHE.get(spName + "/" + key);
    }

    static synchronized void put(String spName, String key, Object value) {
        if (value == null) {
            CACHE.remove(spName + "/" + key);
        } else {
            CACHE.put(spName + "/" + key, value);
        }
    }

    public static synchronized void clear() {
        CACHE.clear();
    }
}
