/*
 * Reports whether the search configuration record with the fixed id is enabled, reading it from
 * cache and treating a missing record as disabled.
 */
package kd.scm.malcore.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MalConfigUtil {

    public static final Long DEFAULT_ESCONFIGID = 1560871593289408512L;

    public static boolean isSearchV1(){
        DynamicObject esConfigDyn = BusinessDataServiceHelper.loadSingleFromCache(DEFAULT_ESCONFIGID,"pbd_esconfig");
        if(esConfigDyn != null){
            return "1".equals(esConfigDyn.getString("enable"));
        }
        return false;
    }
}
