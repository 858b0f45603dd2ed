// Stand-in for the bug-report/survey SDK's user-attribute cache (com.instabug.library:instabug is not served here):
// attributes are kept in memory with their type (0: set by the app; -1 when unknown).
package com.instabug.library.internal.storage.cache.db.userAttribute;

import java.util.HashMap;
import java.util.Map;

public class UserAttributeCacheManager {
    public static final int TYPE_APP = 0;

    private static final Map<String, String> values = new HashMap<>();
    private static final Map<String, Integer> types = new HashMap<>();

    public static synchronized void insert(String key, String value) {
        values.put(key, value);
        types.put(key, TYPE_APP);
    }

    public static synchronized String retrieve(String key) {
        return values.get(key);
    }

    public static synchronized void delete(String key) {
        values.remove(key);
        types.remove(key);
    }

    public static synchronized int getType(String key) {
        Integer type = types.get(key);
        return type == null ? -1 : type;
    }
}
