// Stands in for the host platform: the row type of an entry.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {
    public EntryType(String name) {
        super(name);
    }

    public DynamicObjectType getDynamicObjectType() {
        return this;
    }
}
