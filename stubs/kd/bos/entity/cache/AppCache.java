// Stands in for the host platform: named cache regions that keep values as JSON, so each get answers a copy.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public class AppCache implements IAppCache {
    private static final Map<String, AppCache> REGIONS = new HashMap<>();

    private final Map<String, String> values = new HashMap<>();

    public static synchronized IAppCache get(String name) {
        return REGIONS.computeIfAbsent(name, k -> new AppCache());
    }

    @Override
    public synchronized void put(String key, Object value) {
        values.put(key, SerializationUtils.toJsonString(value));
    }

    @Override
    public synchronized <T> T get(String key, Class<T> type) {
        String json = values.get(key);
        return json == null ? null : SerializationUtils.fromJsonString(json, type);
    }
}
