// Stands in for the host platform: flat queries over the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        return MemoryStore.query(entityName, selectFields, filters, orderBys);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !MemoryStore.load(entityName, filters, null).isEmpty();
    }
}
