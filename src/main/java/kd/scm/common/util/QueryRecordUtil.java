package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryRecordUtil {

    /**
     * Finds the first record whose fields equal the given values; a pair with a null field is left
     * out. With loadType "loadBill" the whole record is loaded, otherwise a flat row of the
     * selected fields is queried. Answers null when nothing matches.
     */
    public static DynamicObject queryRecordSet(String entityName, String selectFields, String field1, Object value1,
            String field2, Object value2, String field3, Object value3, String field4, Object value4, String orderBy,
            String loadType, String algoKey) {
        List<QFilter> filters = new ArrayList<>(4);
        String[] fields = {field1, field2, field3, field4};
        Object[] values = {value1, value2, value3, value4};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null && values[i] != null) {
                filters.add(new QFilter(fields[i], "=", values[i]));
            }
        }
        QFilter[] filterArray = filters.toArray(new QFilter[0]);
        if ("loadBill".equals(loadType)) {
            DynamicObject[] bills = BusinessDataServiceHelper.load(entityName, selectFields, filterArray);
            return bills.length == 0 ? null : bills[0];
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, selectFields, filterArray, orderBy);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
