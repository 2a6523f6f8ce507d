/*
 * Subclasses pass their preference name once and then use these helpers. getObject serves a value
 * from CacheEntry first and parses JSON only on a miss. putObject updates the cache and the file
 * together, so the two stay in step.
 */
package com.selravan.kids.config.userdefault;

import com.google.gson.reflect.TypeToken;
import com.selravan.kids.component.MyApplication;

import common.utils.BufferedSharedPreferences;
import common.utils.GsonFactory;

import java.lang.reflect.Type;

/**
 * One preference file; objects are kept as Gson JSON and cached in CacheEntry.
 */
abstract class JsonDefault {
    protected final String spName;

    JsonDefault(String spName) {
        this.spName = spName;
    }

    protected BufferedSharedPreferences sp() {
        return MyApplication.getInstance().getSp(spName);
    }

    protected String getString(String key) {
        return sp().getString(key, null);
    }

    protected void putString(String key, String value) {
        sp().putString(key, value);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getObject(String key, Type type) {
        Object cached = CacheEntry.get(spName, key);
        // The cached instance itself is returned each time, so a caller that changes it changes
        // what later reads see until the cache is cleared. The unchecked cast relies on each key
        // always being read with the same type.
        if (cached != null) {
            return (T) cached;
        }
        String json = getString(key);
        if (json == null) {
            return null;
        }
        T value = GsonFactory.newInstance().fromJson(json, type);
        CacheEntry.put(spName, key, value);
        return value;
    }

    protected <T> T getObject(String key, TypeToken<T> token) {
        return getObject(key, token.getType());
    }

    /**
     * Null removes the key.
     */
    protected void putObject(String key, Object value) {
        CacheEntry.put(spName, key, value);
        putString(key, value == null ? null : GsonFactory.newInstance().toJson(value));
    }
}
