package kd.scm.malcore.cache;

import kd.bos.context.RequestContext;

/**
 * Builds cache keys as scope id, a colon, then the key; for example, trace id "t1" and key "k"
 * give "t1:k".
 */
public class CacheKeyHelper {
    /**
     * 创建 链路范围唯一的Key
     *
     * @param key 唯一标识 key
     * @return 返回 链路范围唯一的Key
     */
    public static String keyForTrace(String key) {
        return RequestContext.get().getTraceId() + ":" + key;
    }

    /**
     * 创建 Local SessionId 范围唯一的Key
     *
     * @param key 唯一标识 key
     * @return 返回 Local SessionId 范围唯一的Key
     */
    public static String keyForLocalSession(String key) {
        return RequestContext.get().getLocalSessionId() + ":" + key;
    }

    /**
     * 创建 Global SessionId 范围唯一的Key
     *
     * @param key 唯一标识 key
     * @return 返回 Global SessionId 范围唯一的Key
     */
    public static String keyForGlobalSession(String key) {
        return RequestContext.get().getGlobalSessionId() + ":" + key;
    }

}
