/*
 * Keeps objects of one type as JSON strings in a map stored in the application cache, under the
 * type's class name. The constructor loads that map once. put and remove change the local copy and
 * write the whole map back, while get reads only the local copy, so writes made through another
 * instance after construction are not seen here.
 */
package kd.scm.malcore.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

/**
 * @Description 将继承Mal Object的缓存到应用缓存中
 **/
public class MalObjectCache<T extends MalSimpleObject> {
    private final IAppCache cache;

    private Map<String,String> objectMap;

    private final Class<T> type;

    private IAppCache getAppCache() {
        return AppCache.get(MalObjectCache.class.getName());
    }

    public static <T extends MalSimpleObject> MalObjectCache<T> get(Class<T> type) {
        return new MalObjectCache<>(type);
    }

    public void put(String key, T value) {
        String valJson = SerializationUtils.toJsonString(value);
        this.objectMap.put(key,valJson);
        // The whole map is stored again after every change, so the cache always holds the full set
        // of entries for this type.
        this.cache.put(type.getName(), this.objectMap);
    }

    public T get(String key) {
        String json = this.objectMap.get(key);
        // A key that was never put, or that maps to an empty string, returns null rather than an
        // object.
        if(json==null || json.isEmpty()){
            return null;
        }else {
            return SerializationUtils.fromJsonString(json,this.type);
        }
    }

    public void remove(String... keys) {
        for(String key:keys){
            this.objectMap.remove(key);
        }
        this.cache.put(type.getName(), this.objectMap);
    }

    private void initObjectMap(){
        // The map is read as a raw Map; if nothing is cached yet under the type name, a fresh
        // empty HashMap starts the set.
        Map map = this.cache.get(this.type.getName(),Map.class);
        if (map==null){
            this.objectMap = new HashMap<>();
        }else {
            this.objectMap = map;
        }
    }

    public MalObjectCache(Class<T> type) {
        this.cache = getAppCache();
        this.type = type;
        initObjectMap();
    }
}
