/*
 * Creates an empty dynamic object of the named entity by passing the name directly to
 * BusinessDataServiceHelper.newDynamicObject.
 */
package kd.scm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ORMUtil {
    public static DynamicObject newDynamicObject(String entityName) {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }
}
