/*
 * Reads a dynamic object's metadata. One method lists a type's property names in the order
 * getProperties returns them; the other flattens one row into a map keyed by property name.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectUtil {

    public static List<String> getEntryentityProperties(DynamicObjectType type) {
        // The list is sized to the property count, and every property is listed, entries included.
        List<String> names = new ArrayList<>(type.getProperties().size());
        for (IDataEntityProperty property : type.getProperties()) {
            names.add(property.getName());
        }
        return names;
    }

    /**
     * The row's values by property name, entries left out; a basedata gives its id under both
     * "name" and "name_id".
     */
    public static Map<String, Object> object2MapByQuery(DynamicObject row) {
        Map<String, Object> map = new HashMap<>();
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            String name = property.getName();
            // Entry properties are skipped, so nested collections never enter the map.
            if (property instanceof EntryProp) {
                continue;
            }
            if (property instanceof BasedataProp) {
                // A basedata property stores its id under the name plus "_id"; e.g. a basedata
                // "org" holding id 42 yields org=42 and org_id=42.
                Object id = row.get(name + "_id");
                map.put(name, id);
                map.put(name + "_id", id);
            } else {
                map.put(name, row.get(name));
            }
        }
        return map;
    }
}
