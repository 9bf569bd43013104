/*
 * Provides rec, the helper other tests use to build and save a record in one call from alternating
 * name and value pairs.
 */
package kd.scm.common.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class TestRecords {
    private TestRecords() {
    }

    /** Saves a record from name/value pairs; an array value gives one entryentity row per element. */
    public static DynamicObject rec(String entity, Object... pairs) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            // An array value, such as a plan's organizations, becomes one entryentity row per
            // element with that field set. An empty array adds no rows.
            if (pairs[i + 1] instanceof Object[]) {
                for (Object value : (Object[]) pairs[i + 1]) {
                    record.getDynamicObjectCollection("entryentity").addNew().set((String) pairs[i], value);
                }
            } else {
                record.set((String) pairs[i], pairs[i + 1]);
            }
        }
        // The record is saved before it is returned, so its id is set and later records can
        // reference it.
        SaveServiceHelper.save(record);
        return record;
    }
}
