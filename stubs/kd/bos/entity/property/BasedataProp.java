// Stands in for the host platform: a reference to a record of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private final String baseEntityId;

    public BasedataProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, Object.class);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof kd.bos.dataentity.entity.DynamicObject) {
            return value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }
}
