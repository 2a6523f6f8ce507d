/*
 * Wraps a SharedPreferences with a per-key map. The first read of a key goes to the file, and the
 * result is kept, with absence stored as null. Later reads, and reads after writes, come from the
 * map. Every method is synchronized on this object, which guards the map.
 */
package common.utils;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the values read from or written to a SharedPreferences file in memory, so repeated reads
 * are served from the buffer. Writes go to the buffer at once and to the file with apply().
 */
public class BufferedSharedPreferences {
    private final SharedPreferences sp;
    /**
     * A key mapped to null means the key is known to be absent; a value of a different type from
     * the one asked for yields the default.
     */
    private final Map<String, Object> buffer = new HashMap<>();

    public BufferedSharedPreferences(SharedPreferences sp) {
        this.sp = sp;
    }

    public synchronized String getString(String key, String defValue) {
        if (buffer.containsKey(key)) {
            Object value = buffer.get(key);
            return value instanceof String ? (String) value : defValue;
        }
        String value = sp.getString(key, null);
        // A missing string is cached as null, so later reads return the default without another
        // file read.
        buffer.put(key, value);
        return value == null ? defValue : value;
    }

    public synchronized int getInt(String key, int defValue) {
        if (buffer.containsKey(key)) {
            Object value = buffer.get(key);
            return value instanceof Integer ? (Integer) value : defValue;
        }
        // Checking contains first lets a missing key be cached as null rather than as the default
        // value.
        if (!sp.contains(key)) {
            buffer.put(key, null);
            return defValue;
        }
        int value = sp.getInt(key, defValue);
        buffer.put(key, value);
        return value;
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        if (buffer.containsKey(key)) {
            Object value = buffer.get(key);
            return value instanceof Boolean ? (Boolean) value : defValue;
        }
        if (!sp.contains(key)) {
            buffer.put(key, null);
            return defValue;
        }
        boolean value = sp.getBoolean(key, defValue);
        buffer.put(key, value);
        return value;
    }

    /**
     * A null value removes the key.
     */
    public synchronized void putString(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        buffer.put(key, value);
        // apply writes to the file in the background; the buffer already holds the new value, so
        // reads through this object never see the old one.
        sp.edit().putString(key, value).apply();
    }

    public synchronized void putInt(String key, int value) {
        buffer.put(key, value);
        sp.edit().putInt(key, value).apply();
    }

    public synchronized void putBoolean(String key, boolean value) {
        buffer.put(key, value);
        sp.edit().putBoolean(key, value).apply();
    }

    public synchronized void remove(String key) {
        // Caching null rather than dropping the key keeps later reads from going back to the file.
        buffer.put(key, null);
        sp.edit().remove(key).apply();
    }
}
