/*
 * Checks several malcore utilities: the per-type MalObjectCache, cache keys built from the
 * RequestContext, MalConfigUtil's search flag, and ProdCommentTypeEnum code lookups. The cache
 * test shows that a cache instance obtained before the first put keeps its own map and does not
 * see the value, while instances obtained after the put do. The config test clears the MemoryStore
 * and saves pbd_esconfig records through rec. The enum test covers a known code, and unknown codes
 * that map to UNKNOWN with an empty key.
 */
package kd.scm.malcore;

import static kd.scm.common.plugin.TestRecords.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.MemoryStore;
import kd.scm.malcore.cache.CacheKeyHelper;
import kd.scm.malcore.cache.MalObjectCache;
import kd.scm.malcore.cache.MalSimpleObject;
import kd.scm.malcore.enums.ProdCommentTypeEnum;
import kd.scm.malcore.util.MalConfigUtil;

class MalUtilitiesTest {
    /**
     * A cacheable type with one field, used to check that a value round-trips by key.
     */
    public static class Item implements MalSimpleObject {
        public String text;
    }

    /**
     * A second type, used to check that each class gets a separate map.
     */
    static class Other implements MalSimpleObject {
    }

    @Test
    void malObjectCachePutGetRemove() {
        MalObjectCache<Item> early = MalObjectCache.get(Item.class);
        MalObjectCache<Item> cache = MalObjectCache.get(Item.class);
        Item item = new Item();
        item.text = "v";
        cache.put("k", item);
        assertEquals("v", cache.get("k").text);
        assertEquals("v", MalObjectCache.get(Item.class).get("k").text);
        assertNull(early.get("k"), "an instance made before the put keeps its own map");
        assertNull(MalObjectCache.get(Other.class).get("k"), "each type has its own map");
        cache.remove("k");
        assertNull(cache.get("k"));
        assertNull(MalObjectCache.get(Item.class).get("k"));
    }

    @Test
    void cacheKeysFollowTheRequestContext() {
        RequestContext context = RequestContext.get();
        context.setTraceId("t1");
        context.setLocalSessionId("l1");
        context.setGlobalSessionId("g1");
        // Each key is the matching context id, a colon, and the given key, so trace id t1 and key
        // k give t1:k.
        assertEquals(Arrays.asList("t1:k", "l1:k", "g1:k"), Arrays.asList(CacheKeyHelper.keyForTrace("k"),
                CacheKeyHelper.keyForLocalSession("k"), CacheKeyHelper.keyForGlobalSession("k")));
    }

    @Test
    void isSearchV1ReadsTheFixedEsConfigRecord() {
        MemoryStore.clear();
        // A record under another id does not count. Only the record under DEFAULT_ESCONFIGID with
        // enable 1 turns the flag on.
        esConfig(1L, "1");
        assertFalse(MalConfigUtil.isSearchV1(), "no record under the fixed id");
        esConfig(MalConfigUtil.DEFAULT_ESCONFIGID, "1");
        assertTrue(MalConfigUtil.isSearchV1());
        // Saving again under the same id replaces the record, so enable 0 turns the flag back off.
        esConfig(MalConfigUtil.DEFAULT_ESCONFIGID, "0");
        assertFalse(MalConfigUtil.isSearchV1());
    }

    @Test
    void prodCommentTypeCodes() {
        assertEquals(ProdCommentTypeEnum.STARS, ProdCommentTypeEnum.fromVal("A"));
        assertEquals("STARS", ProdCommentTypeEnum.getEnumKey("A"));
        assertEquals("星级打分", ProdCommentTypeEnum.STARS.getName());
        assertEquals("星级打分:A", ProdCommentTypeEnum.STARS.toString());
        // Code 0 and an unknown code Z both map to UNKNOWN, whose key is empty.
        assertEquals(ProdCommentTypeEnum.UNKNOWN, ProdCommentTypeEnum.fromVal("0"));
        assertEquals("", ProdCommentTypeEnum.getEnumKey("0"));
        assertEquals("未知", ProdCommentTypeEnum.UNKNOWN.getName());
        assertEquals(ProdCommentTypeEnum.UNKNOWN, ProdCommentTypeEnum.fromVal("Z"));
        assertEquals("", ProdCommentTypeEnum.getEnumKey("Z"));
    }

    private static void esConfig(long id, String enable) {
        rec("pbd_esconfig", "id", id, "enable", enable);
    }
}
